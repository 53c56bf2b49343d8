package unnamed;

/**
 * Timing settings for the speed intervals of a trip (ms): how far an interval is extended past
 * its last sample, the shortest interval kept, and how much is cut from each interval's length.
 * initialize() checks the settings against each other and marks the timer ready.
 */
public class FlightTimer {
    private long extension;
    private long minInterval;
    private long reduction;
    private long sensorOffset;
    private long timeOffset;
    private boolean initialized;

    public synchronized void setExtension(long extension) {
        if (extension >= 0) this.extension = extension;
    }

    public synchronized void setMinInterval(long minInterval) {
        if (minInterval >= 0) this.minInterval = minInterval;
    }

    public synchronized void setReduction(long reduction) {
        if (reduction >= 0) this.reduction = reduction;
    }

    /** The reduction never exceeds the minimum interval, so a kept interval stays positive. */
    public synchronized void initialize() {
        if (reduction >= minInterval) reduction = Math.max(0, minInterval - 1);
        initialized = true;
    }

    public synchronized void setSensorOffset(long sensorOffset) {
        this.sensorOffset = sensorOffset;
    }

    public synchronized void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }
}
