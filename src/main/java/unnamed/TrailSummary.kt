package unnamed

/**
 * The figures of a finished trip's GPS trail that the trail file's "Summary" section and its
 * sample rate use: the times of the trail's first and last fix, the trail's length along its
 * fixes and its first and last fix.
 */
class TrailSummary(private val data: TripDataSource) {

    /** The last fix's time (ms); 0 for an empty trail. */
    fun endTimestamp(): Long = data.timestamps().lastOrNull() ?: 0L

    /** Whole seconds from the trail's first fix to its last. */
    fun seconds(): Long = (endTimestamp() - (data.timestamps().firstOrNull() ?: 0L)) / 1000L

    fun durationSeconds(): Long = seconds()

    /** Meters along the trail, fix to fix. */
    fun distanceMeters(): Double {
        var meters = 0.0
        var previous: GeoPoint? = null
        for (pair in data.latLongPairs()) {
            val point = GeoPoint(pair[0], pair[1])
            if (previous != null) {
                meters += GeoUtils.distanceMeters(previous, point)
            }
            previous = point
        }
        return meters
    }

    /** The first fix with its altitude; null when the trail is empty. */
    fun startLocation(): GeoPoint? = fixAt(0)

    /** The last fix with its altitude; null when the trail is empty. */
    fun endLocation(): GeoPoint? = fixAt(data.latLongPairs().size - 1)

    private fun fixAt(index: Int): GeoPoint? {
        val pairs = data.latLongPairs()
        if (index < 0 || index >= pairs.size) return null
        val altitude = data.altitudes().getOrNull(index)?.toDouble() ?: 0.0
        return GeoPoint(pairs[index][0], pairs[index][1], altitude)
    }
}
