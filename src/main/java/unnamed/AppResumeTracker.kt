package unnamed

import android.os.SystemClock

/**
 * Counts the times the main screen came back to the foreground and when it last did.
 */
object AppResumeTracker {

    @Volatile
    var lastResumeElapsed: Long = 0L
        private set

    @Volatile
    var resumeCount: Int = 0
        private set

    @JvmStatic
    fun onAppResumed() {
        lastResumeElapsed = SystemClock.elapsedRealtime()
        resumeCount++
    }
}
