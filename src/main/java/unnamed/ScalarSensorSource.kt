package unnamed

/**
 * For one-value sensors (pressure, ...): samples closer than the threshold are folded into a
 * time-weighted mean of values[0], emitted once their gaps add up to the threshold, like
 * FrequencyFilter does for three axes.
 */
open class ScalarSensorSource : Resampler {
    override fun resample(
        threshold: SensorSampler.FrequencyThreshold,
        timestamp: Long,
        resolvedTime: Long,
        deliveryTime: Long,
        values: FloatArray,
    ): ResampledSample? {
        val delta = timestamp - threshold.lastDeliveryTime
        if (threshold.lastDeliveryTime == 0L || delta >= threshold.threshold) {
            threshold.lastDeliveryTime = timestamp
            threshold.lastSampleTime = 0
            threshold.values[0] = 0f
            return ResampledSample(timestamp, resolvedTime, deliveryTime, floatArrayOf(values[0]))
        }
        threshold.lastSampleTime += delta
        threshold.values[0] += values[0] * delta
        threshold.lastDeliveryTime = timestamp
        if (threshold.lastSampleTime >= threshold.threshold) {
            val mean = threshold.values[0] / threshold.lastSampleTime
            threshold.lastSampleTime = 0
            threshold.values[0] = 0f
            return ResampledSample(timestamp, resolvedTime, deliveryTime, floatArrayOf(mean))
        }
        return null
    }
}
