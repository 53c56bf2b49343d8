package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import java.util.concurrent.TimeUnit

/**
 * Small helpers for screens: window set-up and clean-up, sizes and duration text.
 */
object ActivityHelper {

    /**
     * Keeps the screen on while the activity is shown.
     */
    @JvmStatic
    fun setUp(activity: Activity) {
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Hides the soft keyboard and lets the screen turn off again.
     */
    @JvmStatic
    fun cleanUp(activity: Activity) {
        val window = activity.window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val focus = activity.currentFocus ?: window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(focus.windowToken, 0)
    }

    /**
     * Duration in milliseconds as "1h 5m", or "5m" under an hour.
     */
    @JvmStatic
    fun formatDuration(durationMillis: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(durationMillis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(hours)
        return if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"
    }

    /**
     * Index just after the first space of [text], where a line break may replace the space; 0 when
     * there is none.
     */
    @JvmStatic
    fun getSplitIndex(text: String): Int = text.indexOf(' ') + 1

    @JvmStatic
    fun getScreenWidth(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

    /**
     * Whether the device shows an on-screen navigation bar.
     */
    @JvmStatic
    fun hasNavigationBar(resources: Resources): Boolean {
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && resources.getBoolean(id)
    }
}
