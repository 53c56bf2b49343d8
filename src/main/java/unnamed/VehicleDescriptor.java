/*
 * Gson data holder for a vehicle's make, model, year and engine details. Every value is kept as a
 * string. Getters exist only for make, model and year, which getTitle uses.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleDescriptor {

    @Expose
    @SerializedName("make")
    private String make;

    @Expose
    @SerializedName("model")
    private String model;

    @Expose
    @SerializedName("year")
    private String year;

    @Expose
    @SerializedName("engine_type")
    private String engineType;

    @Expose
    @SerializedName("cylinders")
    private String cylinders;

    @Expose
    @SerializedName("transmission")
    private String transmission;

    @Expose
    @SerializedName("fuel_economy")
    private String fuelEconomy;

    @Expose
    @SerializedName("drive_train")
    private String driveTrain;

    /**
     * Joins make, model and year with single spaces: make M, model X and year Y give "M X Y". A
     * null field appears as "null".
     */
    public String getTitle() {
        return getMake() + " " + getModel() + " " + getYear();
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getYear() {
        return year;
    }

}
