package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The events FlightSession raises during a trip, one list per stream, with times relative to the
 * trip start (ms): A the acceleration peaks, B the braking peaks, C the gyro-confirmed GPS events,
 * pulses the GPS deceleration events and flights the GPS summary events. Nothing is logged before
 * start() or after stop(). The *At lookups count a stream's events up to a time.
 */
public class ShotLogger {

    /** One logged event: time, speed (x), y, latitude and longitude (angle X, Y), score, kind, level. */
    public static class Entry {
        public final long time;
        public final float x;
        public final float y;
        public final double angleX;
        public final double angleY;
        public final float score;
        public final int kind;
        public final float level;
        /** How long the event lasts (flight events only), else 0. */
        public final long duration;

        public Entry(long time, float x, float y, double angleX, double angleY, float score, int kind, float level, long duration) {
            this.time = time;
            this.x = x;
            this.y = y;
            this.angleX = angleX;
            this.angleY = angleY;
            this.score = score;
            this.kind = kind;
            this.level = level;
            this.duration = duration;
        }
    }

    private final List<Entry> shotsA = new ArrayList<>();
    private final List<Entry> shotsB = new ArrayList<>();
    private final List<Entry> shotsC = new ArrayList<>();
    private final List<Entry> pulses = new ArrayList<>();
    private final List<Entry> flights = new ArrayList<>();
    private boolean logging;

    public synchronized void clear() {
        shotsA.clear();
        shotsB.clear();
        shotsC.clear();
        pulses.clear();
        flights.clear();
    }

    public synchronized void start() {
        logging = true;
    }

    public synchronized void stop() {
        logging = false;
    }

    private synchronized void add(List<Entry> list, Entry entry) {
        if (logging) {
            list.add(entry);
        }
    }

    public void logShotA(long t, float x, float y, double angleX, double angleY, float angleZ, int kind, float score) {
        add(shotsA, new Entry(t, x, y, angleX, angleY, score, kind, angleZ, 0L));
    }

    public void logShotB(long t, float x, float y, double angleX, double angleY, float score, int kind, float level) {
        add(shotsB, new Entry(t, x, y, angleX, angleY, score, kind, level, 0L));
    }

    public void logShotC(long t, float x, float y, double angleX, double angleY, float score, int kind, float level) {
        add(shotsC, new Entry(t, x, y, angleX, angleY, score, kind, level, 0L));
    }

    public void logPulse(long t, float x, float y, double angleX, double angleY, float score, int kind, float level) {
        add(pulses, new Entry(t, x, y, angleX, angleY, score, kind, level, 0L));
    }

    public void logFlightEvent(long t, float x, float y, int kind, long elapsed, double speed, double angleA, double angleB, double angleC, double mphThresh) {
        add(flights, new Entry(t, x, y, angleA, angleB, (float) speed, kind, (float) mphThresh, elapsed));
    }

    public synchronized List<Entry> getShotsA() {
        return new ArrayList<>(shotsA);
    }

    public synchronized List<Entry> getShotsB() {
        return new ArrayList<>(shotsB);
    }

    public synchronized List<Entry> getShotsC() {
        return new ArrayList<>(shotsC);
    }

    public synchronized List<Entry> getPulses() {
        return new ArrayList<>(pulses);
    }

    private static long countUpTo(List<Entry> list, long time) {
        long count = 0;
        for (Entry entry : list) {
            if (entry.time <= time) {
                count++;
            }
        }
        return count;
    }

    /** Gyro-confirmed events (stream C) up to time. */
    public synchronized long stopCountAt(long time) {
        return countUpTo(shotsC, time);
    }

    /** Acceleration peaks (stream A) up to time. */
    public synchronized long routeCountAt(long time) {
        return countUpTo(shotsA, time);
    }

    /** Braking peaks (stream B) up to time. */
    public synchronized long delayAt(long time) {
        return countUpTo(shotsB, time);
    }

    /** GPS deceleration events (pulses) up to time. */
    public synchronized long waitTimeAt(long time) {
        return countUpTo(pulses, time);
    }
}
