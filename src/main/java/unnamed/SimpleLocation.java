/*
 * A mutable location fix holding coordinates, speed, accuracy, timestamp and a validity flag; the
 * five-argument constructor always marks the fix valid.
 */
package unnamed;

public class SimpleLocation {
    public double latitude;
    public double longitude;
    public float speed;
    public float accuracy;
    public long timestamp;
    public boolean valid;

    public SimpleLocation(double latitude, double longitude, float speed, float accuracy, long timestamp) {
        this(latitude, longitude, speed, accuracy, timestamp, true);
    }

    public SimpleLocation(double latitude, double longitude, float speed, float accuracy, long timestamp, boolean valid) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.valid = valid;
    }

    /**
     * Carries only latitude and longitude; speed, accuracy, timestamp and validity are dropped.
     */
    public GeoPoint toGeoPoint() {
        return new GeoPoint(latitude, longitude);
    }

    @Override
    public String toString() {
        // The text leaves out accuracy and the valid flag.
        return "SimpleLocation{lat=" + latitude + ", lon=" + longitude + ", speed=" + speed + ", ts=" + timestamp + "}";
    }
}
