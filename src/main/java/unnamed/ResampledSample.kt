package unnamed

/** A sample as a Resampler hands it on: sensor time, resolved time, delivery time and values. */
class ResampledSample(
    val timestamp: Long,
    val resolvedTime: Long,
    val deliveryTime: Long,
    val values: FloatArray,
)
