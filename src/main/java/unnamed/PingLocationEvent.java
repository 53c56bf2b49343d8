package unnamed;

/**
 * A logged location event (table ping_loc_event): its time in milliseconds, whether the message is
 * encrypted, and the message.
 */
public class PingLocationEvent implements UserLocation {
    public long id;
    public long timestamp;
    public boolean isEncrypted;
    public String pingMsg;

    public PingLocationEvent() {
    }

    public PingLocationEvent(long timestamp, String pingMsg) {
        this(false, timestamp, pingMsg);
    }

    public PingLocationEvent(boolean isEncrypted, long timestamp, String pingMsg) {
        this.isEncrypted = isEncrypted;
        this.timestamp = timestamp;
        this.pingMsg = pingMsg;
    }

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isEncrypted() {
        return isEncrypted;
    }

    @Override
    public String getValue() {
        return pingMsg == null ? "" : pingMsg;
    }
}
