package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Level changes over the trip (the screen state: 1 on, 0 off), kept as (relative time, level)
 * pairs in time order. Disabled once the trip is finalized, after which nothing is recorded.
 */
public class LatencyTracker {
    private final List<long[]> levels = new ArrayList<>();
    private int disabled;
    private long sensorOffset;
    private long timeOffset;

    public synchronized void recordLevel(long time, int level) {
        if (disabled == 1) return;
        levels.add(new long[]{time, level});
    }

    /** Drops the entries older than time. */
    public synchronized void removeBefore(long time) {
        while (!levels.isEmpty() && levels.get(0)[0] < time) {
            levels.remove(0);
        }
    }

    public synchronized void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    public void setSensorOffset(long sensorOffset) {
        this.sensorOffset = sensorOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }
}
