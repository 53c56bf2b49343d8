package unnamed

/**
 * Passes a sample on only when at least the threshold has passed since the last one passed on;
 * samples in between are dropped, not averaged (crash and trip-end detection need raw peaks).
 */
class ThrottledSensorFilter : Resampler {
    override fun resample(
        threshold: SensorSampler.FrequencyThreshold,
        timestamp: Long,
        resolvedTime: Long,
        deliveryTime: Long,
        values: FloatArray,
    ): ResampledSample? {
        if (threshold.lastDeliveryTime != 0L && timestamp - threshold.lastDeliveryTime < threshold.threshold) {
            return null
        }
        threshold.lastDeliveryTime = timestamp
        return ResampledSample(timestamp, resolvedTime, deliveryTime, values.clone())
    }
}
