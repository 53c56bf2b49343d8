package unnamed

/**
 * A location source as GpsUsageMonitor sees it: the platform provider it currently listens to
 * (LocationManager.PASSIVE_PROVIDER for passive listening, else an active provider).
 */
interface LocationProvider {
    fun getProviderName(): String?
}
