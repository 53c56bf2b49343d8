package unnamed;

import java.util.List;

/** Access to table ping_loc_event. */
public interface PingLocEventDao {
    void insert(PingLocationEvent event);

    void insertAll(List<PingLocationEvent> events);

    /** The oldest events, at most maxCount of them. */
    List<PingLocationEvent> getEvents(int maxCount);

    long getCount();
}
