package unnamed

import java.util.LinkedList

/**
 * Builds the SDK's fences. Ring sets get ids "<tag><index>" (innermost "<tag>0"), single fences
 * "<tag>S".
 */
object GeofenceBuilder {

    /** Fence radius of the trip tail points (type 105). */
    private const val TAIL_RADIUS_M = 500f

    /** Tail points are kept at least two tail radii apart so their fences do not overlap. */
    private const val TAIL_SPACING_M = 2 * TAIL_RADIUS_M

    /** Cap on tail points, well under the platform limit of 100 fences per app. */
    private const val MAX_TAIL_POINTS = 10

    /** One lasting fence with the first radius. */
    @JvmStatic
    fun buildBasic(lat: Double, lng: Double, radius: Float, tag: String): List<Geofence> =
        listOf(Geofence("${tag}S", lat, lng, radius, isTransient = false))

    /** One transient fence with the first radius, replaced on the next update. */
    @JvmStatic
    fun buildStandard(lat: Double, lng: Double, radius: Float, tag: String): List<Geofence> =
        listOf(Geofence("${tag}S", lat, lng, radius, isTransient = true))

    /** One fence per radius, all around the same point. */
    @JvmStatic
    fun buildMultiRadius(lat: Double, lng: Double, radii: FloatArray, tag: String): List<Geofence> =
        radii.mapIndexed { index, r -> Geofence("$tag$index", lat, lng, r) }

    /**
     * Points along the end of a trip ([lat, lng, ...] per entry), walked back from the end and
     * kept TAIL_SPACING_M apart; points inside the end fence's radius of [lastLocation] are
     * skipped. Null when the trip has no points.
     */
    @JvmStatic
    fun fromTripLocations(tripLocList: LinkedList<LinkedList<Double>>?, lastLocation: GeoPoint?): List<GeoPoint>? {
        if (tripLocList.isNullOrEmpty()) return null
        val result = ArrayList<GeoPoint>()
        var previous: GeoPoint? = lastLocation
        val iterator = tripLocList.descendingIterator()
        while (iterator.hasNext() && result.size < MAX_TAIL_POINTS) {
            val entry = iterator.next()
            if (entry.size < 2) continue
            val point = GeoPoint(entry[0], entry[1])
            if (previous == null || previous.distanceTo(point) >= TAIL_SPACING_M) {
                result.add(point)
                previous = point
            }
        }
        return result
    }
}
