package unnamed;

import java.util.List;

/** Access to table ping_event. */
public interface PingEventDao {
    void insert(PingEvent event);

    /** The events after the given id, oldest first, at most limit of them. */
    List<PingEvent> getEvents(long eventId, int limit);

    /** Deletes the events up to and including the given id (the last one sent). */
    void deleteOlderThan(long eventId);

    /**
     * The number of events kept: PingManager compares it with the config's log line limits and
     * reports it as the events left after a dump.
     */
    long lastEventTime();

    /** The id of the oldest event kept, null when there is none: a dump reads from it on. */
    Long eventCount();
}
