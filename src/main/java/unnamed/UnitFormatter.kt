package unnamed

import android.content.Context
import android.text.format.DateUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats distances, dates and times for the screens, in the user's locale. Distances are given
 * in miles, the unit the app stores (trip distances, odometer readings), and shown in kilometres
 * where the locale counts in kilometres.
 */
class UnitFormatter private constructor() {

    enum class DistanceUnits(val label: String, val perMile: Double) {
        KILOMETERS("km", 1.609344),
        MILES("mi", 1.0)
    }

    /** Miles for the US, the UK, Liberia and Myanmar; kilometres elsewhere. */
    val distanceUnits: DistanceUnits
        get() = when (Locale.getDefault().country) {
            "US", "GB", "LR", "MM" -> DistanceUnits.MILES
            else -> DistanceUnits.KILOMETERS
        }

    /** A whole distance, for example "12 mi". */
    fun format(units: DistanceUnits, miles: Int): String =
        String.format(Locale.getDefault(), "%d %s", Math.round(miles * units.perMile), units.label)

    /** A distance with one decimal below 10, for example "3.4 km" or "27 km". */
    fun formatDistance(context: Context?, miles: Float): String {
        val units = distanceUnits
        val value = miles * units.perMile
        return if (value < 10) {
            String.format(Locale.getDefault(), "%.1f %s", value, units.label)
        } else {
            String.format(Locale.getDefault(), "%d %s", Math.round(value), units.label)
        }
    }

    /** The date alone, medium style. */
    fun format(date: Date): String = formatDate(date)

    /** How long ago [date] was, seen from [now], for example "5 minutes ago". */
    fun format(date: Date, now: Date): String =
        DateUtils.getRelativeTimeSpanString(date.time, now.time, DateUtils.MINUTE_IN_MILLIS).toString()

    fun formatDate(date: Date): String =
        DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date)

    fun formatTime(date: Date): String =
        DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date)

    /** A day header of the trip history, for example "Mon, Dec 14". */
    fun getTripSectionTitle(date: Date): String =
        SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(date)

    /** A maintenance service type such as "oil_change" as words: "Oil change". */
    fun getServiceName(context: Context?, type: String?): String {
        if (type.isNullOrEmpty()) return ""
        val words = type.replace('_', ' ').replace('-', ' ').trim().lowercase(Locale.getDefault())
        return words.replaceFirstChar { it.titlecase(Locale.getDefault()) }
    }

    companion object {
        @JvmStatic
        val instance: UnitFormatter by lazy { UnitFormatter() }
    }
}
