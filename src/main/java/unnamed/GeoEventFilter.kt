package unnamed

import android.os.SystemClock

/**
 * Several rings around one place are left together, so one exit arrives as several broadcasts.
 * After an exit started detection, the events of the same exit (within MIN_INTERVAL_MS) are
 * ignored.
 */
class GeoEventFilter private constructor() {

    @Volatile
    private var lastHandled = 0L

    fun shouldIgnore(): Boolean =
        lastHandled != 0L && SystemClock.elapsedRealtime() - lastHandled < MIN_INTERVAL_MS

    fun onHandled() {
        lastHandled = SystemClock.elapsedRealtime()
    }

    companion object {
        /** Span of the broadcasts one exit produces (one per ring). */
        private const val MIN_INTERVAL_MS = 10_000L

        @JvmField
        val instance = GeoEventFilter()
    }
}
