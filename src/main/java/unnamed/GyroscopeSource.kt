package unnamed

/** Gyroscope stream (rad/s, three axes), averaged down to the requested rate. */
class GyroscopeSource : Resampler {
    private val filter = FrequencyFilter()

    override fun resample(
        threshold: SensorSampler.FrequencyThreshold,
        timestamp: Long,
        resolvedTime: Long,
        deliveryTime: Long,
        values: FloatArray,
    ): ResampledSample? = filter.resample(threshold, timestamp, resolvedTime, deliveryTime, values)
}
