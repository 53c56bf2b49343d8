package unnamed

/**
 * The trip a crash happened in: id, start time and the sensors that were recorded.
 */
class TripInfo(
    var tripId: String? = null,
    var startTime: Long = 0L,
    var maxSpeedMps: Double = 0.0,
) {
    /** The recorded sensors (SensorSpec) and, in a crash report, the GPS span (GpsSensorData). */
    private var sensorList: ArrayList<Any> = ArrayList()

    fun getSensors(): ArrayList<Any> = sensorList

    fun setSensors(sensors: List<SensorSpec>) {
        sensorList = ArrayList(sensors)
    }
}
