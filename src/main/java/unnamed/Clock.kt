package unnamed

import android.os.SystemClock

/**
 * The SDK's time source: wall time (ms) and time since boot. Detectors take a Clock so tests and
 * the trip simulation can drive time.
 */
open class Clock {
    open fun now(): Long = System.currentTimeMillis()
    open fun currentTimeMillis(): Long = now()
    open fun currentTime(): Long = now()
    open fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
    open fun elapsedRealtimeNanos(): Long = SystemClock.elapsedRealtimeNanos()

    /** Hands out the process clock. */
    class ClockFactory {
        fun create(): Clock = Clock.instance

        companion object {
            @JvmField
            val instance = ClockFactory()

            fun create(): Clock = Clock.instance
        }
    }

    companion object {
        @JvmField
        val instance: Clock = Clock()

        @JvmStatic
        fun getInstance(): Clock = instance

        @JvmStatic
        fun getFactory(): ClockFactory = ClockFactory.instance

        @JvmStatic
        fun elapsedMillis(): Long = instance.elapsedRealtime()
    }
}
