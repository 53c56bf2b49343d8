package unnamed

import android.os.Handler
import android.os.SystemClock

/** Posting helpers for the SDK's handler threads. */
object HandlerUtils {
    /**
     * Posts runnable after delayMillis, tagged with token, so that
     * handler.removeCallbacksAndMessages(token) can cancel it.
     */
    @JvmStatic
    fun postDelayed(handler: Handler, runnable: Runnable, token: Any?, delayMillis: Long): Boolean =
        handler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delayMillis)
}
