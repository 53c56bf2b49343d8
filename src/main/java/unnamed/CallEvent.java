/*
 * Gson model of one call event. Each field carries a JSON key and @Expose, so it is included when
 * Gson is set to serialize only exposed fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallEvent {
    public CallEvent(String callState, String callId, long timestamp, int severity, int callType, int accessoryBitmask) {
        this.callState = callState;
        this.callId = callId;
        this.timestamp = timestamp;
        this.severity = severity;
        this.callType = callType;
        this.accessoryBitmask = accessoryBitmask;

        // localDt is derived once from timestamp at construction, using a month-day-year, comma,
        // 24-hour time pattern.
        this.localDt = DateFormatUtils.formatTime(timestamp, "MM-dd-yyyy,HH:mm:ss");
    }
    @SerializedName("call_state")
    @Expose
    private String callState;
    @SerializedName("call_id")
    @Expose
    private String callId;
    @SerializedName("tsd")
    @Expose
    private long timestamp;
    @SerializedName("severity")
    @Expose
    private int severity;

    @SerializedName("call_type")
    @Expose
    private int callType;

    @SerializedName("accessory_bitmask")
    @Expose
    private int accessoryBitmask;

    @SerializedName("local_dt")
    @Expose
    private String localDt;
}
