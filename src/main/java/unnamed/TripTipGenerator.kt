package unnamed

import android.content.Context
import com.earnix.android.drive_it.R
import com.pririvia.core.driving.helpers.BaseTripData

/**
 * The tips of a finished trip. The main tip names the weakest of the four scores. The trip's
 * tips come from its speed profile: the miles driven above 75 mph ("seniors" in the summary
 * record) and below 15 mph ("passengers"). Savings are counted at the compensation config's
 * value per mile: what the moderate-speed miles saved and what the high-speed miles could.
 */
class TripTipGenerator private constructor(builder: Builder) {

    private val startIndex = builder.startIndex
    private val lowSpeedMiles = builder.passengers
    private val highSpeedMiles = builder.seniors
    private val tripData: BaseTripData? = builder.tripData
    private val settings: ConfigSettings? = builder.settings

    private val valuePerMile: Float
        get() = settings?.compensation?.cfMileage ?: 0f

    private val tripMiles: Double
        get() = tripData?.distance ?: 0.0

    /** The moderate-speed miles (neither above 75 nor below 15 mph) at the value per mile. */
    val savedMoney: Float
        get() = (maxOf(0.0, tripMiles - highSpeedMiles - lowSpeedMiles) * valuePerMile).toFloat()

    /** The high-speed miles at the value per mile. */
    val potentialSavings: Float
        get() = highSpeedMiles * valuePerMile

    /** The trip's tips from index startIndex on: high speed first, then slow traffic. */
    fun buildTips(): Array<TipData> {
        val context = ServiceLocator3.appContext
        val tips = ArrayList<TipData>()
        if (highSpeedMiles > 0) {
            tips.add(tip(context, R.string.trip3_tip_high_speed_title, R.string.trip3_tip_high_speed_text))
        }
        // Slow traffic counts when it is at least half of the trip's miles.
        if (tripMiles > 0 && lowSpeedMiles * 2 >= tripMiles) {
            tips.add(tip(context, R.string.trip3_tip_slow_traffic_title, R.string.trip3_tip_slow_traffic_text))
        }
        return tips.drop(startIndex).toTypedArray()
    }

    class Builder {
        internal var startIndex = 0
        internal var passengers = 0
        internal var seniors = 0
        internal var tripData: BaseTripData? = null
        internal var settings: ConfigSettings? = null

        fun startIndex(value: Int) = apply { startIndex = value }
        fun passengers(value: Int) = apply { passengers = value }
        fun seniors(value: Int) = apply { seniors = value }
        fun tripData(value: BaseTripData) = apply { tripData = value }
        fun settings(value: ConfigSettings) = apply { settings = value }
        fun build(): TripTipGenerator? = TripTipGenerator(this)
    }

    companion object {
        fun builder(): Builder = Builder()

        /**
         * The tip for the lowest of the four scores (speeding first on a tie); null when all four
         * are full marks (100).
         */
        fun generateMainTip(
            context: Context,
            speedingScore: Int,
            brakingScore: Int,
            accelerationScore: Int,
            phoneCallScore: Int
        ): TipData? {
            val scores = listOf(
                speedingScore to (R.string.trip3_tip_speeding_title to R.string.trip3_tip_speeding_text),
                brakingScore to (R.string.trip3_tip_braking_title to R.string.trip3_tip_braking_text),
                accelerationScore to (R.string.trip3_tip_acceleration_title to R.string.trip3_tip_acceleration_text),
                phoneCallScore to (R.string.trip3_tip_phone_title to R.string.trip3_tip_phone_text)
            )
            val weakest = scores.minByOrNull { it.first } ?: return null
            if (weakest.first >= 100) return null
            return tip(context, weakest.second.first, weakest.second.second)
        }

        private fun tip(context: Context, title: Int, text: Int): TipData =
            TipData(context.getString(title), context.getString(text))
    }
}
