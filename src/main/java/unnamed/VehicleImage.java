/*
 * Carries one vehicle picture as Gson maps it from the server's fields: the image URL and id, its
 * type, the vehicle it belongs to, and the primary and silhouette flags. Gson builds it through
 * the no-argument constructor, which leaves strings null and flags false until they are filled.
 * The five-argument constructor is for code that makes an image itself, and it leaves vehicleId
 * unset.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** A vehicle's picture as the server describes it. */
public class VehicleImage {

    @SerializedName("url")
    private String imageUrl;

    @SerializedName("id")
    private String imageId;

    @SerializedName("is_primary")
    private boolean primary;

    /**
     * type and silhouette have no setters, so only Gson or the five-argument constructor can give
     * them values.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("is_silhouette")
    private boolean silhouette;

    @SerializedName("vehicle_id")
    private String vehicleId;

    public VehicleImage() {
    }

    public VehicleImage(String imageUrl, String imageId, boolean primary, String type, boolean silhouette) {
        this.imageUrl = imageUrl;
        this.imageId = imageId;
        this.primary = primary;
        this.type = type;
        this.silhouette = silhouette;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public String getType() {
        return type;
    }

    public boolean isSilhouette() {
        return silhouette;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
