package unnamed

import android.hardware.SensorManager

/** Accelerometer stream averaged down to the requested rate and converted from m/s² to g. */
class AccelerometerSource : Resampler {
    private val filter = FrequencyFilter()

    override fun resample(
        threshold: SensorSampler.FrequencyThreshold,
        timestamp: Long,
        resolvedTime: Long,
        deliveryTime: Long,
        values: FloatArray,
    ): ResampledSample? {
        val sample = filter.resample(threshold, timestamp, resolvedTime, deliveryTime, values) ?: return null
        val inG = FloatArray(sample.values.size) { sample.values[it] / SensorManager.GRAVITY_EARTH }
        return ResampledSample(sample.timestamp, sample.resolvedTime, sample.deliveryTime, inG)
    }
}
