/*
 * Sends app launch and last process exit details to PingManager as JSON strings. Construction
 * posts a task to the main looper that, two seconds later, logs the first exit record returned
 * (Android R and up only) and then a launch event carrying the current exit reason. setExitReason
 * can replace the default OTHER reason only within five seconds of construction and notifies the
 * listener when it does. A reason set within the first two seconds appears in the launch report;
 * one set between two and five seconds only reaches the listener.
 */
package unnamed

import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import unnamed.DateFormatUtils.formatTime
import org.json.JSONException
import org.json.JSONObject

class AppExitReporter(context: Context, private val listener: Listener) {

    private var startTime = System.currentTimeMillis()
    private var reason: ExitReason = ExitReason.OTHER

    interface Listener {
        fun onExitReason(reason: ExitReason)
    }

    enum class ExitReason(val label: String) {
        OTHER("other"),
        BT("bluetooth"),
        GEO("location"),
        TRANSITION("transition"),
        WORKER("worker"),
        PUSH("remote_notif"),
        SYSTEM_EVENT("system_event")
    }

    /**
     * Yields "versionName.versionCode", or an empty string when context is null.
     */
    fun getAppVersion(context: Context?): String {
        return buildString {
            if (context != null) {
                append(DeviceInfo3.readVersionName(context))
                append(".")
                append(DeviceInfo3.readVersionCode(context))
            }
        }
    }

    fun getCoreVersion(): String {
        return "${DeviceInfo3.getDebugVersionName()}.${DeviceInfo3.getDebugVersionCode()}"
    }

    fun reportAppLaunch(context: Context?) {
        // If building the JSON throws, the launch event is still logged, with empty details.
        val details = try {
            val json = JSONObject()
            json.put("app_ver", getAppVersion(context))
            json.put("core_ver", getCoreVersion())
            json.put("os_ver", Build.VERSION.RELEASE)
            json.put("reason", reason.label)
            json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
        PingManager.getInstance().logMessage(PingManager.EventType.app_launch, details)
    }

    fun reportAppExit(context: Context) {
        // ApplicationExitInfo exists only from API 30; on older versions no exit event is logged
        // at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val infos = BluetoothSupport.getProcessExitReasons(context)
            if (infos.isNotEmpty()) {
                val details = try {
                    val info = infos[0]
                    val json = JSONObject()
                    json.put("time", formatTime(info.timestamp, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"))
                    json.put("reason", reasonToString(info.reason))
                    json.put("description", info.description)
                    json.put("status", info.status)
                    json.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    ""
                }
                PingManager.getInstance()
                    .logMessage(PingManager.EventType.app_exit_reason, details)
            }
        }
    }

    @Synchronized
    fun setExitReason(exitReason: ExitReason) {
        // Check and assignment happen under the lock, so only one non-OTHER reason is ever stored.
        // Passing OTHER still notifies the listener but leaves later calls free to set another
        // reason; any call 5000 ms or more after construction is ignored.
        if ((System.currentTimeMillis() - startTime < 5000L) && reason == ExitReason.OTHER) {
            reason = exitReason
            listener.onExitReason(exitReason)
        }
    }

    /**
     * Unlisted reason codes are reported as "other".
     */
    fun reasonToString(killReason: Int): String {
        return when (killReason) {
            ApplicationExitInfo.REASON_ANR -> "Anr"
            ApplicationExitInfo.REASON_CRASH -> "Crash"
            ApplicationExitInfo.REASON_CRASH_NATIVE -> "Crash_native"
            ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "Dependency_died"
            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "Excessive_use"
            ApplicationExitInfo.REASON_EXIT_SELF -> "exit_self"
            ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "Init_failed"
            ApplicationExitInfo.REASON_LOW_MEMORY -> "low_memory"
            ApplicationExitInfo.REASON_UNKNOWN -> "undef"
            ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "Permission_changed"
            ApplicationExitInfo.REASON_SIGNALED -> "signal"
            ApplicationExitInfo.REASON_USER_REQUESTED -> "User_request"
            ApplicationExitInfo.REASON_USER_STOPPED -> "User_stopped"
            else -> "other"
        }
    }

    private fun scheduleReports(context: Context) {
        val runnable = Runnable {
            reportAppExit(context)
            reportAppLaunch(context)
        }

        // With the 2000 ms delay, a reason set during the first two seconds is included in the
        // launch report.
        Handler(Looper.getMainLooper())
            .postDelayed(runnable, 2 * 1000L)
    }

    /**
     * Runs after startTime and reason are initialized, because their declarations come first.
     */
    init {
        scheduleReports(context)
    }
}
