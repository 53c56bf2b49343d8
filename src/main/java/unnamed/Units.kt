/*
 * Rounds doubles half-up to a fixed number of decimals through BigDecimal (6 for coordinates, 2
 * for metric values) and converts metres to miles. The companion object implements Converter and
 * also exposes itself as instance, so callers that hold the interface and callers of the static
 * helpers both end up in the same round.
 */
package unnamed

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Rounding and unit conversion for values the SDK writes to reports: coordinates keep 6 decimals
 * (about 0.1 m), metric values 2.
 */
class Units {

    interface Converter {
        fun round(value: Float, decimals: Int): Double
        fun round(value: Float): Double
        fun roundCoordinate(value: Double): Double
    }

    companion object : Converter {
        private const val COORDINATE_DECIMALS = 6
        private const val METRIC_DECIMALS = 2
        private const val METERS_PER_MILE = 1609.344

        @JvmField
        val instance: Converter = this

        /**
         * NaN and infinities come back unchanged, because BigDecimal cannot hold them. Every other
         * value rounds half-up: 1.23456789 with 6 decimals gives 1.234568.
         */
        @JvmStatic
        fun round(value: Double, decimals: Int): Double =
            if (value.isNaN() || value.isInfinite()) value
            else BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).toDouble()

        /**
         * A float is widened to double first. For example, 0.1f becomes 0.10000000149..., which
         * rounds back to 0.1 at 6 decimals.
         */
        override fun round(value: Float, decimals: Int): Double = round(value.toDouble(), decimals)

        /** Rounds a reported coordinate or accuracy. */
        override fun round(value: Float): Double = round(value.toDouble(), COORDINATE_DECIMALS)

        override fun roundCoordinate(value: Double): Double = round(value, COORDINATE_DECIMALS)

        @JvmStatic
        fun roundCoord(value: Double): Double = round(value, COORDINATE_DECIMALS)

        @JvmStatic
        fun toCoordinate(value: Double): Double = round(value, COORDINATE_DECIMALS)

        @JvmStatic
        fun toMetric(value: Double): Double = round(value, METRIC_DECIMALS)

        @JvmStatic
        fun formatCoordinate(value: Double): Double = round(value, COORDINATE_DECIMALS)

        @JvmStatic
        fun formatRadius(radius: Float): Double = round(radius.toDouble(), METRIC_DECIMALS)

        @JvmStatic
        fun metersToMiles(meters: Double): Double = meters / METERS_PER_MILE
    }
}
