/*
 * Holds one crash update as Gson maps it, with JSON names from @SerializedName and plain accessors
 * so the update can be filled field by field before it is sent. Nothing is computed here; every
 * value comes from the caller.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One crash update (POST crashes/{id}): the crash id, when it was built, the trip state, the app,
 * the connected car device, the latest fix and the calls since the previous update.
 */
public class CrashUpdate {
    @SerializedName("crash_id")
    private String crashId;
    /**
     * Kept as a String, so its format is whatever the filling code writes.
     */
    @SerializedName("update_dt")
    private String updateTime;
    /**
     * The trip state also travels as a String value.
     */
    @SerializedName("trip_state")
    private String tripStateValue;
    @SerializedName("app_label")
    private String appLabel;
    @SerializedName("connected_device")
    private BtDeviceEntry connectedDevice;
    @SerializedName("location")
    private LocationSnapshot location;
    /**
     * The key sensor_data carries a CallRecordList.
     */
    @SerializedName("sensor_data")
    private CallRecordList sensorData;

    public String getCrashId() { return crashId; }
    public void setCrashId(String crashId) { this.crashId = crashId; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public String getTripStateValue() { return tripStateValue; }
    public void setTripStateValue(String tripStateValue) { this.tripStateValue = tripStateValue; }
    public String getAppLabel() { return appLabel; }
    public void setAppLabel(String appLabel) { this.appLabel = appLabel; }
    public BtDeviceEntry getConnectedDevice() { return connectedDevice; }
    public void setConnectedDevice(BtDeviceEntry connectedDevice) { this.connectedDevice = connectedDevice; }
    public LocationSnapshot getLocation() { return location; }
    public void setLocation(LocationSnapshot location) { this.location = location; }
    public CallRecordList getSensorData() { return sensorData; }
    public void setSensorData(CallRecordList sensorData) { this.sensorData = sensorData; }
}
