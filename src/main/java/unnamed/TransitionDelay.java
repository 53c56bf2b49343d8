package unnamed;

import android.os.SystemClock;

/**
 * Right after a registration the Transition API reports the current activity as a fresh
 * transition. Transitions arriving within MAX_DELAY ms of the registration (elapsed realtime) are
 * therefore not taken as a drive start.
 */
public final class TransitionDelay {

    public static final long MAX_DELAY = 10_000L;

    private static volatile long startTime = 0L;

    private TransitionDelay() {
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void markStart() {
        startTime = SystemClock.elapsedRealtime();
    }
}
