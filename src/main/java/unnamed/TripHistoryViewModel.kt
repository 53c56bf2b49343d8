/*
 * Feeds trip history screens a day-sectioned list built from the repository's trip stream, plus
 * one-shot events for item taps, trip-type editing and loading. history subscribes on first read
 * and rebuilds the whole list on each emission. Tapping an item posts its id through a throttle.
 * Selecting a role reads the trip once and posts a TripTypeUpdater. Its updateTripType writes the
 * new type, then either shows loading, pings the change and logs analytics, or shows a network
 * error dialog.
 */
package unnamed

import android.app.Application
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.LiveData
import com.pririvia.core.driving.helpers.BaseTripData
import com.pririvia.sdk.model.TripType
import com.pririvia.sdk.model.TripTypeHelper
import com.earnix.android.drive_it.R
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedList

class TripHistoryViewModel(application: Application) : BaseViewModel(application) {

    private val tripsRepository = ServiceRegistry.dataLoader
    private val resourceProvider = ServiceRegistry.updateResolver
    private val sdkManager = ServiceRegistry.session
    /**
     * This is the minimum gap in milliseconds between two elapsedTime posts, measured with
     * SystemClock.elapsedRealtime.
     */
    private val throttleMillis = 450
    private var lastTickTime: Long = 0

    private val elapsedTimeEvent = SingleLiveEvent<Long>()
    private val tripTypeEvent = SingleLiveEvent<TripTypeUpdater>()
    private val loadingEvent = SingleLiveEvent<Boolean>()
    val sdkEnabled = SingleLiveEvent<Boolean>()

    val elapsedTime: LiveData<Long>
        get() = elapsedTimeEvent

    val tripTypeEvents: LiveData<TripTypeUpdater>
        get() = tripTypeEvent

    val loading: LiveData<Boolean>
        get() = loadingEvent

    /**
     * The value is built lazily, so the subscription is made once, on first access. The stream is
     * subscribed on the io scheduler and delivered on the main thread. The disposable is handed to
     * trackDisposable.
     */
    val history: LiveData<HistoryUiModel> by lazy {
        val data = LiveValue<HistoryUiModel>()
        val historyDisposable = tripsRepository
            .observeTrips()
            .observeOn(SchedulerProvider2.mainThread())
            .subscribeOn(SchedulerProvider.io())
            .subscribe { trips -> data.update(buildHistory(trips)) }
        trackDisposable(historyDisposable)
        data
    }

    val loadingMutable: SingleLiveEvent<Boolean>
        get() = loadingEvent

    val timeListener = object : TripHistoryAdapter.HistoryItemListener {
        // Passes the selected trip id to postElapsedTime, so taps inside the throttle window are
        // dropped rather than delayed.
        override fun onItemSelected(tripId: Long) = postElapsedTime(tripId)
    }

    val durationListener = object : TripHistoryAdapter.RoleItemListener {
        override fun onRoleSelected(tripId: Long) = observeTripDuration(tripId)
    }

    /**
     * This runs after the property initializers above, so sdkEnabled already exists. It copies the
     * session's readiness once and is not set again in this class.
     */
    init {
        sdkEnabled.value = sdkManager.isReady
    }

    fun readUserId(): String {
        return UserSession.userData.userId
    }

    fun stopTracking() {
        sdkManager.reset()
        tripsRepository.refresh()
    }

    /**
     * Posts only when more than 450 ms have passed since the last accepted post; lastTickTime
     * starts at 0. For example, taps at 1000 and 1300 ms post once, because 1300 - 1000 = 300 is
     * not above 450.
     */
    fun postElapsedTime(tripStartTime: Long) {
        // Prevent flooding the UI by throttling the elapsed time post at most a certain time period
        if (SystemClock.elapsedRealtime() - lastTickTime > throttleMillis) {
            lastTickTime = SystemClock.elapsedRealtime()
            elapsedTimeEvent.postValue(tripStartTime)
        }
    }

    fun buildHistory(src: List<BaseTripData>): HistoryUiModel {
        // compareByStartTime puts later start times first, so the items and sections run from
        // newest to oldest.
        val trips = src.sortedWith(Comparator {
            left, right -> compareByStartTime(left, right)
        })

        val calendar = Calendar.getInstance()
        val list = ArrayList<TripRecord3>(trips.size)
        var counter = 0
        var lastDay = -1

        val sections = LinkedList<SectionedAdapter.Section>()
        val headerIndices = LinkedList<Int>()

        for (trip in trips) {
            calendar.time = Date(trip.startTime)
            val currentDay = calendar.get(Calendar.DAY_OF_YEAR)

            // The first trip always opens a section at index 0, so a non-empty list has a header
            // before any day change is seen.
            if (lastDay == -1) {
                headerIndices.add(counter)
                sections.add(createSectionHeader(calendar, counter))
                lastDay = currentDay
            }

            if (currentDay != lastDay) {
                // Got a new day that's different from previous one
                // Add to list of headers
                sections.add(createSectionHeader(calendar, counter))
                headerIndices.add(counter)
                lastDay = currentDay
            }

            // score is a placeholder here; the second pass overwrites it with the trip's position
            // within its day.
            val item = TripRecord3()

            item.score = 0
            item.isCompleted = false
            item.isSynced = true

            item.driverId = UnitFormatter.instance.formatTime(Date(trip.startTime))
            item.vehicleId = UnitFormatter.instance.formatDistance(appContext(), trip.distance.toFloat())
            item.averageSpeed = trip.distance
            item.notes = ActivityHelper.formatDuration(trip.duration.toLong())
            item.distance = trip.score
            item.isDeleted = trip.isBtTrip
            item.isManual = false
            item.timestamp = trip.tripDetectedTime
            item.location = getTripSide(trip)
            item.isValid = trip.isUploadedFlag
            item.tripType = trip.tripType

            item.startAddress = DeviceInfo3.buildAddress(trip.startAddressInfo)
            if (TextUtils.isEmpty(item.startAddress)) {
                item.startAddress = resourceProvider.getString(R.string.common_loading_address_label)
            }

            item.endAddress = DeviceInfo3.buildAddress(trip.endAddressInfo)
            if (TextUtils.isEmpty(item.endAddress)) {
                item.endAddress = resourceProvider.getString(R.string.common_loading_address_label)
            }

            list.add(item)

            counter++
        }

        // close the last section (if any)
        headerIndices.add(list.size)

        // set the position of each trip within its day
        var lastDayStart = 0
        // headerIndices holds each section's start index plus a final list.size. For example, days
        // A,A,B,B,B give [0,2,5]. The leading 0 yields an empty group and is skipped.
        for (headerIndex in headerIndices) {
            val numDays = headerIndex - lastDayStart
            if (numDays == 0) {
                // skip empty groups
                continue
            }
            val maxIndex = headerIndex
            var counter = 0
            var lastDay = lastDayStart
            while (lastDay < maxIndex) {
                // A lone trip in its day gets 0, the first of several gets 2, the last gets 1 and
                // any in between get 3. So the group [2,5) becomes 2,3,1. The 0 branch is matched
                // first, so a one-trip day never gets 1.
                val posInDay = counter++
                val firstThreeTrips = when (posInDay) {
                    0 -> if (numDays == 1) 0 else 2
                    numDays - 1 -> 1
                    else -> 3
                }

                list[lastDay].score = firstThreeTrips
                lastDay++
            }
            lastDayStart = headerIndex
        }

        return HistoryUiModel(list, sections)
    }

    data class HistoryUiModel(
        val items: List<TripRecord3>,
        val sections: List<SectionedAdapter.Section>
    )

    fun releaseResources() {
        TripSyncer.release()
    }

    /**
     * Allow the user to update the trip role (driving, passenger, public transit)
     */
    inner class TripTypeUpdater(
            private val tripStartTime: Long,
            val tripType: TripType,
            private val tripsRepo: LiveTripsDataSource) {

        /**
         * This runs after the repository update succeeds. It sets state with the loading action,
         * pings TripTypeHelper with an id made of the user id, an underscore and the trip start
         * time, then logs the analytics event.
         */
        private fun applyTripTypeChange(viewModel: TripHistoryViewModel, updater: TripTypeUpdater, type: TripType) {
            viewModel.setStateWithAction(false) { showLoading(viewModel) }
            TripTypeHelper.pingTransportationModeChange( viewModel.readUserId() + "_" + updater.tripStartTime,
                    "usr",
                    type,
                    "ok"
            )
            updater.trackRoleChange(type)
        }

        private fun showLoading(viewModel: TripHistoryViewModel) {
            viewModel.loadingMutable.postValue(true)
        }

        private fun onTripTypeError(viewModel: TripHistoryViewModel, e1: Throwable) {
            viewModel.setStateWithAction(false) { showNetworkError(viewModel) }
        }

        private fun showNetworkError(viewModel: TripHistoryViewModel) {
            viewModel.showErrorDialog(viewModel.resourceProvider.getString(R.string.network_error_message_title),
                    viewModel.resourceProvider.getString(R.string.network_error_message_explanation_text))
        }

        fun updateTripType(type: TripType) {
            // isSdkConnected gates the repository write. When it is false, only showSdkError runs
            // and nothing is subscribed.
            if (isSdkConnected) {
                val tripTypeUpdate = tripsRepo.updateTripType(tripStartTime, type)
                // Both callbacks receive this view model explicitly, and the disposable is kept
                // through trackDisposable.
                val disposable = tripTypeUpdate.subscribe({ applyTripTypeChange(this@TripHistoryViewModel, this, type) }, { e1 -> onTripTypeError(this@TripHistoryViewModel, e1) })

                trackDisposable(disposable)
            } else {
                showSdkError()
            }
        }

        fun trackRoleChange(type: TripType) {
            val role = TripTypeHelper.getRoleText(type)
            ServiceRegistry.analyticsService.logEvent(AnalyticsEvent.Type.user_action,"trip_type_select","trip_tracking","tap", "${role}_tapped")
        }

    }

    fun observeTripDuration(tripStartTime: Long) {
        // take(1) reads only the first emission, so later changes to the trip do not post again. A
        // null value posts nothing.
        tripsRepository.observeTripById(tripStartTime)
            .take(1L)
            .subscribe {
                if (it != null) {
                    tripTypeEvent.postValue(TripTypeUpdater(tripStartTime, it.tripType, tripsRepository))
                }
            }
    }

    /**
     * Labels a section Today or Yesterday by comparing both day of year and year with the current
     * date; otherwise it uses the formatted date. nextHeaderIndex is the list position where the
     * section starts.
     */
    fun createSectionHeader(calendar: Calendar, nextHeaderIndex: Int): SectionedAdapter.Section {
        val todayDate = Calendar.getInstance()
        todayDate.time = Date()
        val todayDay = todayDate.get(Calendar.DAY_OF_YEAR)
        val todayYear = todayDate.get(Calendar.YEAR)
        // After stepping back one day, tomorrowDay and previousDayYear describe yesterday.
        // Checking the year as well means 31 December still reads as Yesterday on 1 January.
        todayDate.add(Calendar.DAY_OF_YEAR, -1)
        val tomorrowDay = todayDate.get(Calendar.DAY_OF_YEAR)
        val previousDayYear = todayDate.get(Calendar.YEAR)
        val currentDay = calendar.get(Calendar.DAY_OF_YEAR)
        val currentYear = calendar.get(Calendar.YEAR)
        if (currentDay == todayDay && currentYear == todayYear) {
            return SectionedAdapter.Section(nextHeaderIndex, resourceProvider.getString(R.string.common_today_label))
        }

        if (currentDay == tomorrowDay && currentYear == previousDayYear) {
            return SectionedAdapter.Section(nextHeaderIndex, resourceProvider.getString(R.string.common_yesterday_label))
        }

        return SectionedAdapter.Section(nextHeaderIndex, UnitFormatter.instance.getTripSectionTitle(calendar.time))
    }

    fun getTripSide(td: BaseTripData): TripSide {
        // Synced trips get NONE before the uploaded flag is checked. Otherwise an uploaded trip
        // gets LEFT and one not uploaded gets RIGHT.
        if (td.isSyncedFlag) {
            return TripSide.NONE
        }

        return if (td.isUploadedFlag) TripSide.LEFT else TripSide.RIGHT
    }

    companion object {
        /**
         * Returns -1 when left started later, 0 on equal times and 1 otherwise, which gives a
         * descending sort. Comparing the longs directly avoids the overflow that subtracting them
         * could cause.
         */
        fun compareByStartTime(left: BaseTripData, right: BaseTripData): Int {
            // Compare start time to sort by date and time.
            if (right.startTime == left.startTime) {
                return 0
            }
            return if (right.startTime < left.startTime) -1 else 1
        }
    }

}
