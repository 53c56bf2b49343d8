package unnamed;

/**
 * The accelerometer side of FlightSession: it buffers samples (relative ms, m/s^2) and, when a GPS
 * trigger arrives, finds the strongest acceleration around it. scoreAccel and scoreBrake return
 * that peak in g above gravity when it reaches the configured threshold and comes at least the
 * minimum interval after the previous scored peak, else 0; getLastPeakTime is its time.
 * saveSegment reports the stretch of samples between a pending start and now.
 */
public class SpeedProcessor {
    private static final float GRAVITY = 9.80665f;
    /** Samples this long (ms) before a trigger are searched for its peak. */
    private static final long SEARCH_WINDOW_MS = 3000L;
    private static final int CAPACITY = 18000;

    private final long[] times = new long[CAPACITY];
    private final float[] magnitudes = new float[CAPACITY];
    private int head = 0;
    private int count = 0;

    private int disabled = 0;
    private int started = 0;
    private float accelThreshold = 0f;
    private float brakeThreshold = 0f;
    private long minInterval = 0L;
    private long secondaryOffset = 0L;
    private long timeOffset = 0L;

    private long firstSampleTime = 0L;
    private long lastSampleTime = 0L;
    private long lastPeakTime = 0L;
    private long lastScoredTime = 0L;

    private long lastWindowStart = 0L;
    private long lastPendingStart = 0L;
    private long lastWindowLength = 0L;
    private long lastResult = 0L;

    public synchronized void addSample(long t, float x, float y, float z) {
        if (disabled == 1) return;
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        int index = (head + count) % CAPACITY;
        if (count == CAPACITY) {
            head = (head + 1) % CAPACITY;
        } else {
            count++;
        }
        times[index] = t;
        // Gravity is taken out, so a phone at rest reads about 0 g.
        magnitudes[index] = Math.abs(magnitude - GRAVITY) / GRAVITY;
        if (firstSampleTime == 0L) firstSampleTime = t;
        lastSampleTime = t;
    }

    private synchronized float score(long triggerTime, float threshold) {
        float peak = 0f;
        long peakTime = 0L;
        for (int i = 0; i < count; i++) {
            int index = (head + i) % CAPACITY;
            long t = times[index];
            if (t >= triggerTime - SEARCH_WINDOW_MS && t <= triggerTime && magnitudes[index] > peak) {
                peak = magnitudes[index];
                peakTime = t;
            }
        }
        if (peak <= 0f || peak < threshold) return 0f;
        if (lastScoredTime != 0L && peakTime - lastScoredTime < minInterval) return 0f;
        lastPeakTime = peakTime;
        lastScoredTime = peakTime;
        return peak;
    }

    public float scoreAccel(long triggerTime) {
        return score(triggerTime, accelThreshold);
    }

    public float scoreBrake(long triggerTime) {
        return score(triggerTime, brakeThreshold);
    }

    public synchronized long getLastPeakTime() {
        return lastPeakTime;
    }

    /**
     * The samples from pendingStart to now form the segment: returns their number (0 when none),
     * and keeps its first sample time, the pending start, its length (ms) and its peak (milli-g).
     */
    public synchronized long saveSegment(long pendingStart, long now) {
        long samples = 0;
        long windowStart = 0L;
        float peak = 0f;
        for (int i = 0; i < count; i++) {
            int index = (head + i) % CAPACITY;
            long t = times[index];
            if (t >= pendingStart && t <= now) {
                if (samples == 0) windowStart = t;
                samples++;
                peak = Math.max(peak, magnitudes[index]);
            }
        }
        if (samples == 0) return 0L;
        lastWindowStart = windowStart;
        lastPendingStart = pendingStart;
        lastWindowLength = now - windowStart;
        lastResult = (long) (peak * 1000f);
        return samples;
    }

    public synchronized long getLastWindowStart() {
        return lastWindowStart;
    }

    public synchronized long getLastPendingStart() {
        return lastPendingStart;
    }

    public synchronized long getLastWindowLength() {
        return lastWindowLength;
    }

    public synchronized long getLastResult() {
        return lastResult;
    }

    /** Drops the samples older than referenceTime. */
    public synchronized void discardExpired(long referenceTime) {
        while (count > 0 && times[head] < referenceTime) {
            head = (head + 1) % CAPACITY;
            count--;
        }
    }

    public synchronized void stop() {
        started = 0;
    }

    /** Empties the buffer for a new run; does nothing while a run is going on. */
    public synchronized void reset() {
        if (started == 1) return;
        started = 1;
        head = 0;
        count = 0;
        firstSampleTime = 0L;
        lastPeakTime = 0L;
        lastScoredTime = 0L;
    }

    /** With 1 no more samples are taken (the trip is being finalized). */
    public synchronized void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    /** The first sample's time, absolute (ms). */
    public synchronized long startTime() {
        return firstSampleTime + timeOffset;
    }

    /** The last sample's time, absolute (ms). */
    public synchronized long endTime() {
        return lastSampleTime + timeOffset;
    }

    public void setAccelThreshold(float accelThreshold) {
        this.accelThreshold = accelThreshold;
    }

    public void setBrakeThreshold(float brakeThreshold) {
        this.brakeThreshold = brakeThreshold;
    }

    public void setMinInterval(long minInterval) {
        this.minInterval = minInterval;
    }

    public void setSecondaryOffset(long secondaryOffset) {
        this.secondaryOffset = secondaryOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }
}
