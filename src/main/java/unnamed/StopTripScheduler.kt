/*
 * Runs delayed callbacks on a handler thread from DeviceUtils; cancel removes pending callbacks
 * before quitting that thread's looper.
 */
package unnamed

import android.os.Handler

class StopTripScheduler {
    private val handler: Handler = DeviceUtils.createHandlerThread("trp_stop")

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
        DeviceUtils.quitLooper(handler)
    }

    fun runCallback(callback: () -> Unit) {
        callback()
    }

    fun postDelayed(delayMs: Long, callback: () -> Unit) {
        handler.postDelayed({ runCallback(callback) }, delayMs)
    }
}
