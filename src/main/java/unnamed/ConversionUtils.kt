package unnamed

/** Rounding of measured values to whole numbers. */
object ConversionUtils {
    /** Rounds half up to the nearest whole number, e.g. 12.5 gives 13. */
    @JvmStatic
    fun roundToLong(value: Double): Long = Math.round(value)

    /** Rounds half up to the nearest whole number, e.g. 2.5f gives 3. */
    @JvmStatic
    fun roundFloatToLong(value: Float): Long = Math.round(value).toLong()
}
