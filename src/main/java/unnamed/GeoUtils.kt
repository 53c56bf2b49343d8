package unnamed

/** Geographic helpers for trip data. */
object GeoUtils {
    /** Distance in meters between two points on the WGS84 ellipsoid. */
    @JvmStatic
    fun distanceMeters(from: GeoPoint, to: GeoPoint): Double = from.distanceTo(to).toDouble()
}
