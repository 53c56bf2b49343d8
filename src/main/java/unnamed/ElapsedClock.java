package unnamed;

import android.os.SystemClock;

import java.util.List;

/**
 * Static time helpers of the trip code (wall time, time since boot, index lookup in a trail's
 * timestamps) and the ping for a trip start that was refused.
 */
public final class ElapsedClock {

    private ElapsedClock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static long elapsedMillis() {
        return SystemClock.elapsedRealtime();
    }

    public static long elapsedRealtimeNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }

    public static long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    /**
     * A sample time since boot (ms) on the delivery clock: the offset between the two clocks,
     * measured at the first sample, is added (firstSampleTime is the anchor it was measured at).
     */
    public static long computeDelay(long timestamp, long firstSampleTime, long offset) {
        return timestamp + offset;
    }

    /** Speed (m/s) rounded to one decimal, as the accuracy log keeps it. */
    public static double roundSpeed(float speed) {
        return Units.round((double) speed, 1);
    }

    /**
     * Index of the last timestamp at or before ts in an ascending list; 0 when all are later.
     */
    public static int findIndexAtOrBefore(List<Long> timestamps, long ts) {
        int lo = 0;
        int hi = timestamps.size() - 1;
        int found = 0;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (timestamps.get(mid) <= ts) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found;
    }

    /** One bit per accessory (audio output type) of a call: bit n is set for type n (< 32). */
    public static int accessoryBitmaskOf(int[] accessories) {
        int mask = 0;
        for (int type : accessories) {
            if (type >= 0 && type < 32) {
                mask |= 1 << type;
            }
        }
        return mask;
    }

    /**
     * Severity of a call: 0 when a hands-free accessory (Bluetooth, wired or USB headset) was
     * connected, 1 for a handheld call.
     */
    public static int severityOf(int[] accessories) {
        for (int type : accessories) {
            switch (type) {
                case android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case android.media.AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case android.media.AudioDeviceInfo.TYPE_USB_HEADSET:
                    return 0;
                default:
                    break;
            }
        }
        return 1;
    }

    /** Logs that a trip start for reason was refused because of stopReason. */
    public static void logStartFailure(TripContext.TripReason reason, StopState.StopReason stopReason) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug,
                "trip start refused, reason: " + reason + ", cause: " + stopReason);
    }
}
