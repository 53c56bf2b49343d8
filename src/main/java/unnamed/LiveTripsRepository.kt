/*
 * Keeps an in-memory list of all stored trips, sorted newest first, and pushes it to observers
 * through Rx subjects. refresh loads every trip from tripStore on an IO dispatcher, and
 * publishTrips then sorts the list, stores it as the snapshot and emits the list, its size and the
 * newest driver or passenger trip. Every lookup reads only the last published snapshot, so edits
 * made before a reload finishes see the older list. Edits to trip type, business flag,
 * compensation and backend transportation modes write to tripDatabase or tripStore and then
 * reload. A local broadcast also triggers a reload, and shared state is changed under lock.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.pririvia.core.driving.helpers.BaseTripData
import com.pririvia.sdk.model.TripType
import com.pririvia.sdk.model.TripTypeHelper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Comparator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveTripsRepository : LiveTripsDataSource {
    /**
     * Holds the last list published by publishTrips; it is null until the first load finishes, and
     * until then every lookup returns null.
     */
    private val tripsSnapshot = AtomicReference<List<BaseTripData>>()
    private val tripStore = ServiceLocator3.tripStorageRepo
    private val tripDatabase = TripDatabase()
    private val lock: Any = Any()
    private val logger = ServiceRegistry.pinger

    /**
     * The first access of each subject calls refresh. The first observer therefore starts the
     * first load, and publishTrips touching a subject that was not yet created starts one more
     * load.
     */
    private val tripsSubject: BehaviorSubject<List<BaseTripData>> by lazy { BehaviorSubject.create<List<BaseTripData>>().also { refresh() } }
    private val countSubject: BehaviorSubject<Int> by lazy { BehaviorSubject.create<Int>().also { refresh() } }
    private val wrapperSubject: BehaviorSubject<LiveTripsDataSource.TripDataWrapper> by lazy { BehaviorSubject.create<LiveTripsDataSource.TripDataWrapper>().also { refresh() } }

    /**
     * One subject per start timestamp, shared by every caller of observeTripById for that trip.
     */
    private val pendingSubjects: ConcurrentMap<Long, BehaviorSubject<BaseTripData>> = ConcurrentHashMap()

    /**
     * Given a newest-first list, returns the most recent DRIVER or PASSENGER trip, or null if the
     * list has none.
     */
    private fun findFirstDriverOrPassengerTrip(sortedList: List<BaseTripData>): BaseTripData? =
        sortedList.firstOrNull { it.tripType == TripType.DRIVER || it.tripType == TripType.PASSENGER }

    // Returns the trip that follows the one with the given start timestamp in the sorted snapshot
    private fun findNextTrip(startTs: Long): BaseTripData? {
        // In the newest-first snapshot, the following entry is the trip that started just before.
        // Example: with detected times [300, 200, 100], startTs 200 returns the trip at 100, while
        // 100 or an unknown timestamp returns null.
        var found = false
        tripsSnapshot.get()?.forEach {
            if (found) return it else if (it.tripDetectedTime == startTs) found = true
        }
        return null
    }

    private fun findTripByStart(startTs: Long, newItems: List<BaseTripData>): BaseTripData? = newItems.firstOrNull { it.tripDetectedTime == startTs }

    private val startTimeComparator = Comparator<BaseTripData> { x0, x1 -> compareByStartTime(x0, x1) }

    init {
        // The filter and the action check use the same string, so each delivered intent causes a
        // full reload.
        LocalBroadcastManager.getInstance(AppContainer.instance.context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "in_not_trip_d_ch") {
                    refresh()
                }
            }
        }, IntentFilter("in_not_trip_d_ch"))
    }

    private fun findTrip(startTs: Long): BaseTripData? = tripsSnapshot.get()?.find { it.tripDetectedTime == startTs }

    override fun observeTripsWrapper(): Observable<LiveTripsDataSource.TripDataWrapper> = synchronized(lock) { wrapperSubject }

    override fun observeTripById(startTs: Long): Observable<BaseTripData> {
        // Only the first call for a timestamp creates the subject and subscribes it to
        // tripsSubject. Later calls get the same subject, which replays the latest match and is
        // never completed.
        if (!pendingSubjects.containsKey(startTs)) {
            pendingSubjects[startTs] = BehaviorSubject.create<BaseTripData>().also { result ->
                tripsSubject.subscribe { list ->
                    val trip = findTripByStart(startTs, list)
                    // A list without the trip emits nothing; the subject stays open for later lists.
                    if (trip != null) result.onNext(trip)
                }
            }
        }
        return pendingSubjects[startTs]!!
    }

    override fun observeTrips(): Observable<List<BaseTripData>> = synchronized(lock) { tripsSubject }

    /** Trips the SDK reports as stored: the list is fetched again so that they show. */
    fun saveTrips(records: List<TripRecord>) {
        // An empty list starts no reload.
        if (records.isNotEmpty()) refresh()
    }

    override fun refresh() {
        // Loads on the IO dispatcher and publishes on the main thread. If getAllTrips returns
        // null, the coroutine ends and nothing is emitted.
        CoroutineScope(Dispatchers.Main).launch {
            var ret: List<BaseTripData>? = null
            withContext(Dispatchers.IO) { ret = tripStore.getAllTrips() }
            publishTrips(ret ?: return@launch)
        }
    }

    override fun requestCompensation(tripStartTs: Long, onFetchCompletedCallback: (Boolean) -> Unit) {
        GlobalScope.launch {
            // With compensation disabled, the callback gets false and nothing is reported or
            // saved.
            if (!AppContainer.instance.configRepository.config.uiFeatures.compensation.isEnabled) return@launch onFetchCompletedCallback(false).run {}
            val trip = findTrip(tripStartTs)
            // This is the trip that started before this one, and it is used for the time-overlap
            // check below.
            val nextTrip = findNextTrip(tripStartTs)

            if (trip == null) return@launch onFetchCompletedCallback(false)

            // A trip with no first location reports false.
            val beginLocation = trip.firstLocation ?: return@launch onFetchCompletedCallback(false)
            // Origin comes from the first recorded location and destination from startPoint. The
            // same two points are later passed to CompensationRequester in the opposite order.
            val origin = GeoPoint(beginLocation.latitude, beginLocation.longitude)
            val destination = GeoPoint(trip.startPoint.latitude, trip.startPoint.longitude)

            val distanceBetween = SdkUtils.distanceMeters(origin, destination)
            // A distance over the maximum is reported as LONG_DISTANCE, the trip is confirmed with
            // no route, and the callback gets true.
            if (!TripDistanceRules.isWithinMaxThreshold(distanceBetween, AppContainer.instance.configRepository.config.compensation.distanceThresholds.maxDistance)) {
                CompensationRequester.reportStatus(CompensationRequester.CompensationStatus.LONG_DISTANCE, tripStartTs)
                applyCompensation(tripStartTs, null).run { onFetchCompletedCallback(true); return@launch }
            }
            // A distance under the minimum gives false to the callback first and then reports
            // SHORT_DISTANCE. The trip is left unconfirmed.
            if (!TripDistanceRules.isAboveMinThreshold(distanceBetween, AppContainer.instance.configRepository.config.compensation.distanceThresholds.minDistance)) {
                return@launch onFetchCompletedCallback(false).run {
                    CompensationRequester.reportStatus(CompensationRequester.CompensationStatus.SHORT_DISTANCE, tripStartTs)
                }
            }
            // If await yields null, no status is reported, nothing is saved and the callback gets
            // false.
            CompensationRequester(DirectionsApi.create(AppContainer.instance.configRepository.config.uiFeatures.compensation.directionsConfig), destination, origin, 100)
                .requestCompensation(tripStartTs).await()
                ?.also {
                    // Every branch confirms the trip, but only OK keeps the fetched route; the
                    // other two store no route.
                    when {
                        !TripDistanceRules.isFetchedCompensationLow(it.estimatedDistance, distanceBetween) -> return@also run {
                            CompensationRequester.reportStatus(CompensationRequester.CompensationStatus.LONG_COMPENSATION, tripStartTs)
                            applyCompensation(tripStartTs, null)
                        }
                        // The overlap check runs only when an earlier trip exists in the snapshot.
                        nextTrip != null && !TripDistanceRules.isCompensationGapExceeded(nextTrip.endTime, tripStartTs, it.duration) -> return@also run {
                            CompensationRequester.reportStatus(CompensationRequester.CompensationStatus.TIME_OVERLAP, tripStartTs)
                            applyCompensation(tripStartTs, null)
                        }
                        else -> return@also run {
                            CompensationRequester.reportWithTripDetails(CompensationRequester.CompensationStatus.OK, it, tripStartTs)
                            applyCompensation(tripStartTs, it)
                        }
                    }
                }.also { onFetchCompletedCallback(it != null) }
        }
    }

    override fun requestMissingCompensations() {
        // Each trip that fails isConfirmedOrComponents gets its own request coroutine, and the
        // outcome is dropped through NoOpCallback.
        tripsSnapshot.get()?.forEach { if (!it.isConfirmedOrComponents()) requestCompensation(it.tripDetectedTime, NoOpCallback) }
    }

    override fun onTripsDeleted(startTsList: List<Long>) {
        // The given timestamps are not used; the whole list is reloaded.
        refresh()
    }

    override fun clearTrips() {
        // Emits an empty list, a count of 0 and a wrapper with no trip. Storage is not touched, so
        // the next refresh brings the trips back.
        publishTrips(emptyList())
    }

    override fun updateTripType(tripStartTs: Long, type: TripType): Completable {
        // Runs on the IO scheduler and completes on the main thread. A missing trip or a failed
        // write ends the Completable with DataException.
        return Completable.fromAction {
            synchronized(lock) {
                val trip = findTrip(tripStartTs) ?: throw DataException("trip not found $tripStartTs")
                // The database write comes first, and only its success changes the in-memory trip.
                // Marking it uploaded makes applyTransportationModeUpdates skip later backend
                // modes for this trip.
                if (!saveTransportationModes(buildTransportationMap(trip.tripDetectedTime, TripTypeHelper.getId(type))))
                    throw DataException("trip transportation mode update failed for trip $tripStartTs - mode $type")
                trip.tripType = type
                trip.setUploaded(true)
                tripStore.save(trip, true)
                refresh()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Updates the isBusiness flag for a single trip
     * @param isBusiness true if the trip is a business, false if it is not
     * @param tripStartTs the start timestamp of the chosen trip. This timestamp, combined with a user ID is all you need
     * in order to compute the trip ID
     * @return a completable that fails with [DataException] if the trip is not found in memory or the update fails
     */
    override fun setTripBusiness(tripStartTs: Long, isBusiness: Boolean): Completable {
        return Completable.fromAction {
            synchronized(lock) {
                val trip = findTrip(tripStartTs) ?: throw DataException("trip not found $tripStartTs")
                // Same order as updateTripType: the database write must succeed before the
                // in-memory trip is changed and saved.
                if (!saveBusinessState(tripStartTs, isBusiness))
                    throw DataException("trip isBusiness state update failed for trip time $tripStartTs - state $isBusiness")

                trip.setBtTrip(isBusiness)
                tripStore.save(trip, true)
                refresh()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun saveBusinessState(tripStartTs: Long, isBusiness: Boolean): Boolean {
        val userId = currentUserId ?: ""
        // The flag is stored as 1 for business and 0 otherwise. The user ID is used only to build
        // the logged trip id.
        val success = tripDatabase.setBusiness(tripStartTs, if (isBusiness) 1 else 0)
        logger.logMessage(
            PingManager.EventType.business_trip,
            "tid:" + (userId + "_" + tripStartTs) + " success:" + success + "status: " + success
        )
        return success
    }

    private fun saveTransportationModes(update: Map<Long, Int>): Boolean {
        // The weekly stats refresh depends only on the feature flag and runs even when the update
        // fails.
        return tripDatabase.updateTransportationModes(update).also { if (AppContainer.instance.configRepository.config.uiFeatures.weeklyStats.recalculation.isEnabled) ServiceRegistry.weeklyStatsStore.refresh() }
    }

    private fun publishTrips(list: List<BaseTripData>?) {
        synchronized(lock) {
            // A null list is ignored. Emissions happen on the caller's thread while the lock is
            // held, so observers run under it.
            list?.sortedWith(startTimeComparator)
                ?.also {
                    tripsSnapshot.set(it)
                    tripsSubject.onNext(tripsSnapshot.get())
                    countSubject.onNext(tripsSnapshot.get().size)
                    wrapperSubject.onNext(LiveTripsDataSource.TripDataWrapper(findFirstDriverOrPassengerTrip(it)))
                }
        }
    }

    private fun applyCompensation(
        tripStartTs: Long,
        result: CompensationRequester.CompensationResult?
    ) {
        // The trip is found under lock, but the save runs later in a new coroutine that takes the
        // lock again. A trip missing from the snapshot is never confirmed.
        synchronized(lock) {
            findTrip(tripStartTs)?.also { trip ->
                GlobalScope.launch {
                    synchronized(lock) {
                        trip.setConfirmed(true)
                        // A null result passes null components, so rejected compensations are
                        // confirmed without a route.
                        trip.setComponents(result?.route)
                        tripStore.save(trip, true)
                    }
                    refresh()
                }
            }
        }
    }

    private object NoOpCallback : (Boolean) -> Unit {
        override fun invoke(p1: Boolean) = Unit
    }

    companion object {
        // Sorts trips newest first
        fun compareByStartTime(x0: BaseTripData, x1: BaseTripData): Int {
            return if (x1.startTime == x0.startTime) {
                0
            } else if (x1.startTime < x0.startTime) -1 else 1
        }

        private fun buildTransportationMap(
            tripDetectionTs: Long,
            transportationMode: Int
        ): Map<Long, Int> {
            // Builds a one-entry map from detection timestamp to mode id, the shape
            // updateTransportationModes takes.
            return HashMap<Long, Int>().apply {
                put(tripDetectionTs, transportationMode)
            }
        }
    }

    private val currentUserId: String?
        get() = ServiceLocator3.userData.userId.toString()

    override fun applyTransportationModeUpdates(list: List<TransportationUpdate>) {
        synchronized(lock) {
            // Tracks whether any trip was saved, so the whole batch gets one reload instead of one
            // per trip.
            var anyUpdate = false
            list.forEach { update ->
                findTrip(update.tripStartTs).also { trip ->
                    if (trip == null)
                        TripTypeHelper.pingTransportationModeChange(
                            "${currentUserId}_${update.tripStartTs}",
                            "backend",
                            TripTypeHelper.getTransportationModeById(update.mode),
                            "not found"
                        )
                    else when (trip.isUploadedFlag) {
                        // A trip the user already changed keeps its type, and the backend mode is
                        // only logged with "usr".
                        true ->
                            TripTypeHelper.pingTransportationModeChange(
                                "${currentUserId}_${update.tripStartTs}",
                                "backend",
                                TripTypeHelper.getTransportationModeById(update.mode),
                                "usr"
                            )
                        else ->
                            if (TripTypeHelper.getId(trip.tripType) != update.mode) {
                                trip.setTransportationMode(update.mode)
                                trip.setSynced(true)
                                trip.setReason(update.reason)

                                tripStore.save(trip, true)
                                anyUpdate = true
                                TripTypeHelper.pingTransportationModeChange(
                                    "${currentUserId}_${update.tripStartTs}",
                                    "backend",
                                    TripTypeHelper.getTransportationModeById(update.mode),
                                    "ok"
                                )
                            }
                    }
                }
            }
            // The reload runs while the lock is held, but it only launches a coroutine, so
            // publishing happens after the lock is released.
            if (anyUpdate) refresh()
        }
    }
}
