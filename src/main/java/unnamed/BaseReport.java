package unnamed;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A device event recorded during a trip (screen state, charging, Bluetooth devices, connectivity,
 * Wi-Fi hotspots): its type, time (ms), timing ("start", "end", "changed") and session type.
 * writeTo writes one JSON object; subclasses add their fields in writeJson.
 */
public class BaseReport {

    public final String type;
    public long timestamp;
    public final String timing;
    public final String sessionType;

    public BaseReport(String type, long timestamp, String timing, String sessionType) {
        this.type = type;
        this.timestamp = timestamp;
        this.timing = timing;
        this.sessionType = sessionType;
    }

    public String getType() {
        return type;
    }

    /** The event's source, its type ("bluetooth", "connectivity", ...). */
    public String getSource() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Replays (trip simulation) move the event to its playback time. */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTiming() {
        return timing;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void writeTo(JsonWriter writer) {
        try {
            writer.beginObject();
            writeJson(writer);
            writer.endObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes this event's fields into the open object. */
    public void writeJson(JsonWriter writer) throws IOException {
        writer.name("type").value(type);
        writer.name("ts").value(timestamp);
        writer.name("timing").value(timing);
        writer.name("session_type").value(sessionType);
    }
}
