package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One trip event of a crash report: time (ms) and its formatted form, type flag, value and the
 * device it concerns.
 */
public class EventEntry {
    @SerializedName("time")
    private long time;
    @SerializedName("type")
    private int type;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("value")
    private Object value;
    @SerializedName("device")
    private BtDeviceEntry device;

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public BtDeviceEntry getDevice() { return device; }
    public void setDevice(BtDeviceEntry device) { this.device = device; }
}
