package unnamed

import com.pririvia.core.driving.helpers.BaseTripData
import com.pririvia.sdk.model.TripType
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The app's trip list: trips from the SDK's store, sorted newest first, with type, business and
 * compensation updates.
 */
interface LiveTripsDataSource : ClearData {
    fun observeTripsWrapper(): Observable<TripDataWrapper>

    fun observeTripById(startTs: Long): Observable<BaseTripData>

    fun observeTrips(): Observable<List<BaseTripData>>

    fun refresh()

    fun requestCompensation(tripStartTs: Long, onFetchCompletedCallback: (Boolean) -> Unit)

    fun requestMissingCompensations()

    fun onTripsDeleted(startTsList: List<Long>)

    fun clearTrips()

    /** Sign-out: the published trips are emptied. */
    override fun clear() {
        clearTrips()
    }

    fun updateTripType(tripStartTs: Long, type: TripType): Completable

    fun setTripBusiness(tripStartTs: Long, isBusiness: Boolean): Completable

    fun applyTransportationModeUpdates(list: List<TransportationUpdate>)

    /** The newest driver or passenger trip, null when there is none. */
    class TripDataWrapper(val tripData: BaseTripData?)
}
