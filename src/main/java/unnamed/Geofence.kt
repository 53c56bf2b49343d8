package unnamed

import com.google.android.gms.location.Geofence as Fence

/**
 * A circular fence the SDK keeps around a place (trip end, current location, trip tail, frequent
 * place). Stored as JSON under "g_<id>"; the id is its tag followed by the ring index, or by "S"
 * for a single fence (see GeofenceBuilder). Transient fences are placed for one detection cycle.
 */
data class Geofence(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Float,
    val isTransient: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
) {
    val location: GeoPoint
        get() = GeoPoint(latitude, longitude)

    /**
     * The Play services fence: exit transitions start trip detection. [responsivenessMs] is the
     * configured notification responsiveness; 0 keeps the platform default.
     */
    fun toFence(responsivenessMs: Int): Fence {
        val builder = Fence.Builder()
            .setRequestId(id)
            .setCircularRegion(latitude, longitude, radius)
            .setExpirationDuration(Fence.NEVER_EXPIRE)
            .setTransitionTypes(Fence.GEOFENCE_TRANSITION_EXIT)
        if (responsivenessMs > 0) {
            builder.setNotificationResponsiveness(responsivenessMs)
        }
        return builder.build()
    }
}
