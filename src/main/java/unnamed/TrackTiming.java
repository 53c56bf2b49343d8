/*
 * The crash's place and time are mapped with Gson: the JSON keys come from the SerializedName
 * annotations, so appLabel is sent as app_label. The location is a nested LocationSnapshot object,
 * while timestamp is an already formatted string rather than a number.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** Where and when the crash happened: the fix, its address, the formatted time and the app. */
public class TrackTiming {
    @SerializedName("location")
    private LocationSnapshot location;
    @SerializedName("address")
    private String address;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("app_label")
    private String appLabel;

    public LocationSnapshot getLocation() { return location; }
    public void setLocation(LocationSnapshot location) { this.location = location; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getAppLabel() { return appLabel; }
    public void setAppLabel(String appLabel) { this.appLabel = appLabel; }
}
