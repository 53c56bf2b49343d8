package unnamed

/** One motion sensor sample: the sensor event time and its axis values (x, y, z). */
class SensorItem(@JvmField val timestamp: Long, @JvmField val values: FloatArray)
