package unnamed

/**
 * Describes one recorded sensor in the trip and crash files: its requested rate (Hz), the
 * frequency actually measured and the sensor's resolution.
 */
data class SensorSpec(
    val type: SensorType,
    val requestRate: Int,
    val averageFrequency: Float,
    val recordResolution: Float,
) {
    enum class SensorType { accel, gyro, magnet, baro, gps }
}
