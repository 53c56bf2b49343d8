package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Trip trace kept by FlightSession: named events ("Strong", "Multi", "BrkEvent") and the segments
 * the GPS, speed and gyro processors save. Callers pass absolute times; lines are kept relative to
 * the time offset (the trip base). With echo on, each line also goes to the log.
 */
public class TrackEventLogger {
    private static final String TAG = "TrackEventLogger";

    private final boolean echo;
    private final GpsSpeedTracker gpsProcessor;
    private final SpeedProcessor speedProcessor;
    private final GyroSampler gyroProcessor;
    private final List<String> lines = new ArrayList<>();
    private long timeOffset;

    public TrackEventLogger(boolean echo, GpsSpeedTracker gpsProcessor, SpeedProcessor speedProcessor, GyroSampler gyroProcessor) {
        this.echo = echo;
        this.gpsProcessor = gpsProcessor;
        this.speedProcessor = speedProcessor;
        this.gyroProcessor = gyroProcessor;
    }

    public synchronized void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void logEvent(long time, String name) {
        add(name + "," + (time - timeOffset));
    }

    public void logGpsSegment(int length, long windowStart, long pendingStart, long windowLength, long result) {
        logSegment("GpsSeg", length, windowStart, pendingStart, windowLength, result);
    }

    public void logSpeedSegment(int length, long windowStart, long pendingStart, long windowLength, long result) {
        logSegment("SpdSeg", length, windowStart, pendingStart, windowLength, result);
    }

    public void logGyroSegment(int length, long windowStart, long pendingStart, long windowLength, long result) {
        logSegment("GyroSeg", length, windowStart, pendingStart, windowLength, result);
    }

    private void logSegment(String name, int length, long windowStart, long pendingStart, long windowLength, long result) {
        add(name + "," + length + "," + (windowStart - timeOffset) + "," + (pendingStart - timeOffset)
                + "," + windowLength + "," + result);
    }

    private synchronized void add(String line) {
        lines.add(line);
        if (echo) {
            Log.d(TAG, line);
        }
    }

    public synchronized List<String> getLines() {
        return new ArrayList<>(lines);
    }
}
