package unnamed

/**
 * The clocks a SensorSampler stamps samples with: now() is the delivery time (wall clock, ms),
 * nowSinceBoot() the time since boot (ms, the sensor event time base) and convert() turns a sample
 * time since boot into delivery-clock time, given the first sample's time and the offset between
 * the two clocks measured then.
 */
interface TimeProvider {
    fun now(): Long
    fun nowSinceBoot(): Long
    fun convert(timestamp: Long, firstSampleTime: Long, offset: Long): Long
}
