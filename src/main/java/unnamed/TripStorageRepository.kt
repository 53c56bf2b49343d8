package unnamed

import com.pririvia.core.driving.helpers.BaseTripData

/**
 * The SDK's stored trips, keyed by trip start time, through TripStorage.
 */
class TripStorageRepository(private val storage: TripStorage) {
    fun save(trip: BaseTripData, justLocations: Boolean) = storage.saveTrip(trip, justLocations)

    fun getTrip(tripId: Long): BaseTripData? = storage.getTrip(tripId)

    fun getAllTrips(): List<BaseTripData> = storage.getAllTrips()
}
