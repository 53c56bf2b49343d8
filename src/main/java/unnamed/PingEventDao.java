package unnamed;

import java.util.List;

/** Access to table ping_event. */
public interface PingEventDao {
    void insert(PingEvent event);

    /** The events after the given id, oldest first, at most limit of them. */
    List<PingEvent> getEvents(long eventId, int limit);

    /** Deletes the events up to and including the given id (the last one sent). */
    void deleteOlderThan(long eventId);

    /** The time of the newest event, 0 when there is none. */
    long lastEventTime();

    Long eventCount();
}
