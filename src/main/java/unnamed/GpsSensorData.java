package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A recorded sensor of the crash report's trip with the time span it covers (ms); the crash
 * report adds one for the GPS trail.
 */
public class GpsSensorData {
    @SerializedName("type")
    private final String type;
    @SerializedName("start")
    private Long start;
    @SerializedName("end")
    private Long end;

    public GpsSensorData(String type) {
        this.type = type;
    }

    public String getType() { return type; }
    public Long getStart() { return start; }
    public void setStart(Long start) { this.start = start; }
    public Long getEnd() { return end; }
    public void setEnd(Long end) { this.end = end; }
}
