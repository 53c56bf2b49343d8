package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Receives the device events a monitor detects (SpeakerphoneMonitor posts its speaker changes here).
 */
public interface SpeakerEventSink {

    void post(Event event);

    /** Base of a posted event: its type code and when it happened (elapsed-clock ms). */
    class Event {
        @SerializedName("type")
        protected int eventType;

        @SerializedName("time")
        protected long time;

        public int getEventType() {
            return eventType;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
