package unnamed

/**
 * Holds the SDK's server-synced data sets; today the frequent locations used for geofences and
 * trip ends.
 */
class SyncManager private constructor() {

    private val frequentLocationSyncInstance: FrequentLocationSync by lazy {
        FrequentLocationSync(
            FreqLocationApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON))
        ).also { it.reload() }
    }

    fun getFrequentLocationSync(): FrequentLocationSync = frequentLocationSyncInstance

    /**
     * True when an idle trip has ended at a frequent place: frequent-location stops are enabled,
     * the trip has covered some distance and been idle, and every location of the idle stretch
     * lies inside one of the synced frequent-location fences (centre within radius plus the fix
     * accuracy).
     */
    fun shouldStopTrip(
        tripDistanceMiles: Float,
        timeIdleMs: Long,
        locations: List<SimpleLocation>,
        params: FlConfig,
    ): Boolean {
        if (!params.enabled || tripDistanceMiles <= 0f || timeIdleMs <= 0L || locations.isEmpty()) return false
        val fences = frequentLocationSyncInstance.locations
        if (fences.isEmpty()) return false
        val distance = FloatArray(1)
        return locations.all { loc ->
            fences.any { fence ->
                android.location.Location.distanceBetween(
                    loc.latitude, loc.longitude, fence.latitude, fence.longitude, distance
                )
                distance[0] <= fence.radius + loc.accuracy
            }
        }
    }

    companion object {
        @Volatile
        private var instance: SyncManager? = null

        @JvmStatic
        fun getInstance(): SyncManager =
            instance ?: synchronized(this) { instance ?: SyncManager().also { instance = it } }
    }
}
