package unnamed

/** Helpers for compass bearings (degrees). */
object AngleUtils {
    /** The larger of two bearings. */
    @JvmStatic
    fun bearingMax(a: Double, b: Double): Double = if (a >= b) a else b

    /** The smaller of two bearings. */
    @JvmStatic
    fun bearingMin(a: Double, b: Double): Double = if (a <= b) a else b
}
