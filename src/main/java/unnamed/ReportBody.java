/*
 * A Gson holder: each field is written under its snake_case key and read back the same way. The
 * accessors only get and set, with no copying or checks, so a list passed in stays shared with the
 * caller.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The trip part of a crash report: its events, phone calls, stop status, start (formatted) and
 * end times, the recorded sensors and the clock sync.
 */
public class ReportBody {
    @SerializedName("events")
    private List<EventEntry> events;
    @SerializedName("call_records")
    private List<CallEvent> callRecords;
    /**
     * Typed as Object: Gson writes whatever object is set by its runtime type, but reading it back
     * gives Gson's generic map, list or primitive forms, not a specific class.
     */
    @SerializedName("status")
    private Object status;
    @SerializedName("start_time")
    private String startTime;
    /**
     * A primitive long, so an unset end_time is written as 0, while null fields are left out under
     * Gson's default settings; start_time is text, so the two ends are compared only after parsing
     * it.
     */
    @SerializedName("end_time")
    private long endTime;
    /**
     * A wildcard list is written element by element by runtime type, but reading it back yields
     * Gson's generic objects.
     */
    @SerializedName("sensors")
    private List<?> sensors;
    @SerializedName("time_sync")
    private TimeSyncPayload timeSync;

    public List<EventEntry> getEvents() { return events; }
    public void setEvents(List<EventEntry> events) { this.events = events; }
    public List<CallEvent> getCallRecords() { return callRecords; }
    public void setCallRecords(List<CallEvent> callRecords) { this.callRecords = callRecords; }
    public Object getStatus() { return status; }
    public void setStatus(Object status) { this.status = status; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public List<?> getSensors() { return sensors; }
    public void setSensors(List<?> sensors) { this.sensors = sensors; }
    public TimeSyncPayload getTimeSync() { return timeSync; }
    public void setTimeSync(TimeSyncPayload timeSync) { this.timeSync = timeSync; }
}
