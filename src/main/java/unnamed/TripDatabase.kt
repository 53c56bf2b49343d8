package unnamed

/**
 * Sends a trip's business flag (BusinessTripApi, PUT trips) and trip types (TripTagsUpdater,
 * POST trips/tags) to the server; each call returns whether the server took it.
 */
class TripDatabase {

    private fun requestModule(): HttpRequestModule =
        ServiceLocator3.networkManager.createRequest(CompressionType.JSON)

    fun setBusiness(tripStartTs: Long, isBusiness: Int): Boolean =
        BusinessTripApi(requestModule()).isBusinessTrip(isBusiness, tripStartTs)

    fun updateTransportationModes(update: Map<Long, Int>): Boolean =
        TripTagsUpdater(requestModule()).updateTripTypes(ServiceLocator3.userData.userId.toString(), update)
}
