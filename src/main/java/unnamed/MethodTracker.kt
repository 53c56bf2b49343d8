/*
 * Logs method calls to PingManager as tracking events. trace, report and trackMethodCall take one
 * path: SDK readiness and config checks, then resetIdleTracking, then a summary of the arguments,
 * the return value and the calling thread. The counters live in the companion, so all callers
 * share one call count and one pause state.
 */
package unnamed

import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.TimeUnit

class MethodTracker {
    companion object {
        /** The holder names the SDK classes call this companion by. */
        @JvmField val companion = this
        @JvmField val Reporter = this

        fun trace(methodName: String, returnObject: Any?, vararg inputParams: Any?) =
            trackMethodCall(methodName, returnObject, *inputParams)

        fun report(methodName: String, returnObject: Any?, vararg inputParams: Any?) =
            trackMethodCall(methodName, returnObject, *inputParams)

        private var callCount = 0L
        private var tracking = true
        private var pausedAt = 0L
        private var lastActivity = -TimeUnit.MINUTES.toMillis(10)
        /**
         * The body runs only when more than 10 minutes have passed since lastActivity;
         * lastActivity starts 10 minutes back and moves only when a pause begins, so until the
         * first pause the body runs on every call. Once a batch passes 150 calls, tracking pauses
         * if the previous batch boundary in pausedAt, boot at first, was under 10 seconds ago. For
         * example, 151 calls between boundaries at 5 s and 8 s pause tracking, while the same
         * calls spread to 20 s only start a new batch.
         */
        private fun resetIdleTracking() {
            if (SystemClock.elapsedRealtime() - lastActivity > TimeUnit.MINUTES.toMillis(10)) {
                tracking = true
                // pause if more than 150 calls were made within 10 seconds of the last reset
                if (callCount > 150) {
                    if (SystemClock.elapsedRealtime() - pausedAt < TimeUnit.SECONDS.toMillis(10)) {
                        PingManager.getInstance().logMessage(PingManager.EventType.debug, "methods tracking was paused")
                        tracking = false
                        // Moving lastActivity to now keeps the outer check false for 10 minutes,
                        // so tracking stays off and callCount stays 0 until then.
                        lastActivity = SystemClock.elapsedRealtime()
                    }
                    pausedAt = SystemClock.elapsedRealtime()
                    callCount = 0
                }
            }
        }

        fun trackMethodCall(
            methodName: String,
            returnObject: Any?,
            vararg inputParams: Any?,
        ) {
            // don't track methods if SDK is not ready
            if (!SdkUtils.isSdkReady()) {
                return
            }

            // don't track methods if setting does no enable it
            if (!ServiceLocator3
                    .instance
                    .configController
                    .getConfig()
                    .general
                    .isMethodTrackingEnabled
            ) {
                return
            }
            resetIdleTracking()
            if (tracking) {
                // Counted before the message is built. Lists report only their size, and anything
                // other than a list, string, boolean or number becomes "Object".
                callCount++

                val returnObjectString: String =
                    (
                        returnObject?.let { obj ->
                            when (obj) {
                                is List<*> -> "List[${obj.size}]"
                                is String -> obj
                                is Boolean -> obj.toString()
                                is Number -> obj.toString()
                                else -> "Object"
                            }
                        } ?: "null"
                    ).toString()

                // input params string
                val paramsString =
                    StringBuilder().apply {
                        // Each parameter is followed by ", ", so the text ends with a separator
                        // before "o:"; with no parameters it reads "none, ".
                        for (param in inputParams) {
                            param?.let {
                                if (it is String) {
                                    append(it)
                                } else {
                                    append("Object")
                                }
                            } ?: append("null")
                            append(", ")
                        }
                        if (inputParams.isEmpty()) append("none, ")
                    }

                var threadId: Long = 0
                var threadName = ""
                // myLooper() is null on threads without a looper, which also lands here; only the
                // main looper thread gets id 0 and the name "main".
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    val currentThread = Thread.currentThread()
                    threadId = currentThread.id
                    threadName = currentThread.name
                } else {
                    threadName = "main"
                }

                PingManager.getInstance().logMessage(
                    PingManager.EventType.track_method,
                    "m:$methodName, i:$paramsString o:$returnObjectString tid:$threadId tn:$threadName",
                )
            }
        }
    }
}
