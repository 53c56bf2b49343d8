/*
 * Formats millisecond times or Dates with a pattern, creating a new SimpleDateFormat on every
 * call. The formatters keep the JVM default time zone, and the Locale defaults to US.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatUtils {

    val utcZone: TimeZone = TimeZone.getTimeZone("GMT+00:00")

    val gmtPlus2Zone: TimeZone = TimeZone.getTimeZone("GMT+02:00")

    /**
     * The method is synchronized on the object even though each call creates its own formatter; a
     * null or invalid pattern makes SimpleDateFormat throw.
     */
    @JvmStatic
    @Synchronized
    fun formatTime(time: Long, format: String?): String {
        return getFormatByPattern(format).format(time)
    }

    @JvmStatic
    @Synchronized
    fun formatDate(date: Date, format: String?, locale: Locale): String {
        return getFormatByPattern(format, locale).format(date)
    }

    @JvmStatic
    fun getFormatByPattern(pattern: String?, locale: Locale = Locale.US): SimpleDateFormat {
        return SimpleDateFormat(pattern, locale)
    }

}
