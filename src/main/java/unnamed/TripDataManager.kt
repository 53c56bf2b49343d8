package unnamed

/**
 * The trip-data part of the SDK's services, over the SDK storage; ServiceLocator3 builds it at
 * start-up. No call reads it yet.
 */
class TripDataManager(private val storage: KeyValueStorage)
