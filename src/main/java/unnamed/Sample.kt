package unnamed

/**
 * One recorded sensor reading: its value, the sensor time and the time it was received (ms).
 */
class Sample<T>(
    val value: T,
    val timestamp: Long,
    val timeReceived: Long,
)
