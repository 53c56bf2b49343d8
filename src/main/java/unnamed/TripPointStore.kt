package unnamed

/**
 * The start and end points of stored trips, kept in the SDK storage by trip detection time, so
 * a trip's addresses can be resolved from them later.
 */
object TripPointStore {
    /** Stores the trip's start point (isStart) or end point; a null point removes it. */
    @JvmStatic
    fun put(tripDetectedTime: Long, point: GeoPoint?, isStart: Boolean) {
        val key = (if (isStart) "tr_pt_s_" else "tr_pt_e_") + tripDetectedTime
        val storage = ServiceLocator3.storageManager
        if (point == null) {
            storage.remove(key)
        } else {
            storage.put(key, ServiceLocator3.gson.toJson(point), false)
        }
    }
}
