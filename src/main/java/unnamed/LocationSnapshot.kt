package unnamed

/**
 * One GPS fix as the crash report carries it: time (ms), speed (m/s), the fix accuracy in the
 * altitude slot the report format reserves for it, and [latitude, longitude].
 */
class LocationSnapshot {
    var time: Long? = 0L
    var speed: Double = 0.0
    var altitude: Int = 0
    var coordinates: MutableList<Double> = mutableListOf(0.0, 0.0)

    fun setCoordinates(latitude: Double, longitude: Double) {
        coordinates = mutableListOf(latitude, longitude)
    }

    /** The snapshot as the crash pings log it. */
    fun toJson(): org.json.JSONObject = org.json.JSONObject().apply {
        put("time", time ?: 0L)
        put("speed", speed)
        put("altitude", altitude)
        put("coordinates", org.json.JSONArray(coordinates))
    }

    fun copy(): LocationSnapshot = LocationSnapshot().also {
        it.time = time
        it.speed = speed
        it.altitude = altitude
        it.coordinates = coordinates.toMutableList()
    }
}
