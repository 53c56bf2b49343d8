/*
 * Carries one detected driving event as a Gson-mapped record, plus a static table from event names
 * to integer type codes.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DrivingEvent {
    /**
     * Maps seven event names to the codes 1 through 7; the map is public and mutable, so a put by
     * any caller is seen everywhere.
     */
    public static final Map<String, Integer> typeCodes = new HashMap<String, Integer>();
    static
    {
        typeCodes.put("Accel", 1);
        typeCodes.put("Corner", 3);
        typeCodes.put("ExSpeed", 4);
        typeCodes.put("Brake", 2);
        typeCodes.put("Call", 6);
        typeCodes.put("PhoneUsage", 7);
        typeCodes.put("Turn", 5);
    }

    /**
     * Each SerializedName sets the JSON key Gson uses for the field, independent of the Java field
     * name.
     */
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("location")
    private double[] location;
    @SerializedName("magnitude")
    private double magnitude;
    @SerializedName("severity")
    private int severity;
    @SerializedName("speed")
    private int speed;
    @SerializedName("duration")
    private int duration;
    @SerializedName("type")
    private int type;


    /**
     * Only type is set here, and it has no setter, so it stays fixed; the other fields keep Java
     * defaults (0 or null) until their setters run.
     */
    public DrivingEvent(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public double[] getLocation() {
        return location;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public int getSeverity() {
        return severity;
    }

    public int getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show through
     * getLocation.
     */
    public void setLocation(double[] location) {
        this.location = location;
    }

    public void setMagnitude(double magnitude) {
        this.magnitude = magnitude;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
