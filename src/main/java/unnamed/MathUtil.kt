package unnamed

import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Rounding to whole numbers for distance weights and log lines (half up, as Math.round).
 */
object MathUtil {
    fun round(value: Double): Long = value.roundToLong()

    fun roundFloat(value: Float): Int = value.roundToInt()

    fun roundDouble(value: Double): Int = value.roundToInt()
}
