package unnamed

/**
 * Shapes one listener's sample stream (rate limiting, averaging, unit conversion). The threshold
 * holds the listener's minimum gap in ms and the resampler's running state; returning null drops
 * the sample for that listener.
 */
interface Resampler {
    fun resample(
        threshold: SensorSampler.FrequencyThreshold,
        timestamp: Long,
        resolvedTime: Long,
        deliveryTime: Long,
        values: FloatArray,
    ): ResampledSample?
}
