package unnamed

/**
 * Supplies integer thresholds and a radius; callers decide their units.
 */
interface ConfigValues {
    fun getSpeedThreshold(): Int
    fun getDistanceThreshold(): Int
    fun getTimeThreshold(): Int
    fun getCountThreshold(): Int
    fun getRadius(): Int
}
