package unnamed

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.earnix.android.drive_it.R

/**
 * The app theme's colours for views drawn in code and for notifications. Each is read from the
 * context's theme; a theme without the attribute gives the app's colorPrimary (text: black).
 */
object ThemeColors {

    @JvmStatic
    fun getPrimaryColor(context: Context): Int = themeColor(context, R.attr.colorPrimary, primaryFallback(context))

    @JvmStatic
    fun getThemeColor(context: Context): Int = getPrimaryColor(context)

    @JvmStatic
    fun getSecondaryColor(context: Context): Int = themeColor(context, R.attr.colorAccent, primaryFallback(context))

    @JvmStatic
    fun getTextColor(context: Context): Int = themeColor(context, android.R.attr.textColorPrimary, Color.BLACK)

    @JvmStatic
    fun getNotificationColor(context: Context): Int = getPrimaryColor(context)

    @JvmStatic
    fun notificationColor(context: Context): Int = getNotificationColor(context)

    private fun primaryFallback(context: Context): Int = ContextCompat.getColor(context, R.color.colorPrimary)

    private fun themeColor(context: Context, attr: Int, fallback: Int): Int {
        val values = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            return values.getColor(0, fallback)
        } finally {
            values.recycle()
        }
    }
}
