/*
 * Gson data holder for one driver's discount record, filled from the JSON keys named in the
 * annotations. @Expose marks each field for Gson when it is built to skip fields without that
 * annotation. Only the driver id, trip count and exact discount have getters.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverDiscount {

    @Expose
    @SerializedName("driver_guid")
    private String driverGuid;

    @Expose
    @SerializedName("discount")
    private int discount;

    @Expose
    @SerializedName("discount_exact")
    private float discountExact;

    @Expose
    @SerializedName("discount_percent")
    private int discountPercent;

    @Expose
    @SerializedName("trips")
    private int trips;

    @Expose
    @SerializedName("days_with_trips")
    private int daysWithTrips;

    public String getDriverGuid() {
        return driverGuid;
    }

    public int getTrips() {
        return trips;
    }

    public float getDiscountExact() {
        return discountExact;
    }

}
