package unnamed;

/**
 * A logged SDK event (table ping_event): its time in milliseconds, whether the message is
 * encrypted, and the message.
 */
public class PingEvent implements ReportValue {
    public long id;
    public long timestamp;
    public boolean isEncrypted;
    public String pingMsg;

    public PingEvent() {
    }

    public PingEvent(long timestamp, String pingMsg) {
        this(false, timestamp, pingMsg);
    }

    public PingEvent(boolean isEncrypted, long timestamp, String pingMsg) {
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
