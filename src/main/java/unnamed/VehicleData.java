package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle of the enrollment as the server sends it (enrollments/{e}/vehicles): its name and
 * details, licence plate, odometer reading with its time, policy number and picture.
 */
public class VehicleData implements Identifiable<String> {

    /** Make, model and year as the server knows them. */
    public static class Details {
        @SerializedName("make")
        public String make;

        @SerializedName("model")
        public String model;

        @SerializedName("year")
        public String year;

        @SerializedName("vin")
        public String vin;

        @SerializedName("chassis")
        public String chassis;

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public String getYear() {
            return year;
        }

        public String getVin() {
            return vin;
        }

        public String getChassis() {
            return chassis;
        }
    }

    @SerializedName("id")
    private String id = "";

    @SerializedName("name")
    private String name;

    @SerializedName("details")
    private Details details = new Details();

    @SerializedName("license_plate")
    private String licensePlate;

    /** Odometer reading. */
    @SerializedName("mileage")
    private int mileage;

    /** When the reading was taken, in seconds. */
    @SerializedName("mileage_timestamp")
    private long mileageTimestamp;

    @SerializedName("policy_number")
    private String policyNumber;

    @SerializedName("image")
    private VehicleImage image = new VehicleImage();

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Details getDetails() {
        if (details == null) {
            details = new Details();
        }
        return details;
    }

    public String getVin() {
        return getDetails().vin;
    }

    /** The name the user gave, else "make model", else null. */
    public String getDisplayName() {
        if (name != null && !name.isEmpty()) {
            return name;
        }
        Details d = getDetails();
        if (d.make != null && !d.make.isEmpty() && d.model != null && !d.model.isEmpty()) {
            return d.make + " " + d.model;
        }
        return null;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public long getMileageTimestamp() {
        return mileageTimestamp;
    }

    public void setMileageTimestamp(long mileageTimestamp) {
        this.mileageTimestamp = mileageTimestamp;
    }

    /** The odometer reading as text, as the input screens show it. */
    public String getOdometer() {
        return String.valueOf(mileage);
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public VehicleImage getImage() {
        if (image == null) {
            image = new VehicleImage();
        }
        return image;
    }

    public void setImage(VehicleImage image) {
        this.image = image;
    }
}
