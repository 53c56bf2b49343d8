/*
 * Drives a trip map screen: it watches one trip in the repository and turns its locations, speeds
 * and events into a single UI model of colored route lines, a background route, camera bounds and
 * a compensation route. The trip stream starts only when contentState is first read, and each
 * emission goes through a guard flag so only one load runs at a time. The latest trip is kept in
 * currentTrip, which the business-switch handler reads to skip toggles that change nothing.
 * Trip-type and business-flag edits go to the repository with progress and error dialogs, and
 * their saved changes come back through the same trip stream.
 */
package unnamed

import android.content.Context
import android.widget.CompoundButton
import androidx.annotation.ColorInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pririvia.core.driving.helpers.BaseTripData
import com.pririvia.sdk.model.TripType
import com.pririvia.sdk.model.TripTypeHelper
import com.earnix.android.drive_it.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * tripStartTs is the key used for every repository call on the trip; theme supplies the route
 * colors and splits each leg into colored segments.
 */
class MapViewModel(
    private val tripStartTs: Long,
    private val theme: MapTheme,
    private val bgLineWidth: Int,
    private val routeLineWidth: Int
) : ProgressViewModel() {

    private val analytics: AnalyticsService = ServiceRegistry.getAnalyticsService()

    private val tripsRepo: LiveTripsRepository = ServiceRegistry.dataLoader
    private val appContext: Context = AppContainer.getInstance().context

    /**
     * Business mileage rates by year (cents per distance unit). The app config carries no rate
     * table, so the default rate of getRateForYear applies.
     */
    private val mileageRates: HashMap<String, Float> = HashMap()

    /**
     * Emits tripStartTs when no camera bounds can be built or when the trip stream fails.
     */
    private val startTimeData: SingleLiveEvent<Long> = SingleLiveEvent<Long>()

    val startTime: LiveData<Long> get() = startTimeData

    private val typeSelection: SingleLiveEvent<Int> = SingleLiveEvent<Int>()
    val typeSelected: LiveData<Int> = typeSelection

    /**
     * True while a compensation request started by resolveTripType is pending, and false once its
     * callback returns.
     */
    private val switchLoading: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
    val switchLoadingLive: LiveData<Boolean> = switchLoading

    private val tripTypeSaved: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
    val tripTypeLive: LiveData<Boolean> = tripTypeSaved

    private val errorData: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
    /** Fires when the trip cannot be loaded; the screen shows its not-available dialog. */
    val errorEvent: LiveData<Boolean> get() = errorData

    /**
     * Keeps the last business flag so the next trip emission can tell whether only that flag
     * changed.
     */
    private val isBusiness: StateLiveData<Boolean> = StateLiveData<Boolean>()
    val isBusinessLive: LiveData<Boolean> get() = isBusiness

    data class MapUiRoleModel(val type: TripType, val reason: String?)

    private val roleState: StateLiveData<MapUiRoleModel> = StateLiveData<MapUiRoleModel>()
    val roleLive: LiveData<MapUiRoleModel> = roleState

    data class CompensationContainer(val lines: List<PolylineOptions>, val dashLength: Double)

    data class MapViewUiModel(
        val bounds: LatLngBounds?,
        val bgRoute: PolylineOptions,
        val locations: List<GeoPoint>?,
        val lines: List<PolylineOptions>,
        val events: List<DrivingEvent>,
        val startTime: Long,
        val startLocation: GeoPoint?,
        val endLocation: GeoPoint?,
        val detectionLocation: GeoPoint?,
        val prevTripEndLocation: GeoPoint?,
        val distance: Double,
        val businessTripText: String?,
        val tripScore: String?,
        val hasSpeedLimits: Boolean,
        val compensation: CompensationContainer
    )

    /**
     * Latest emitted trip; it is null until the first emission arrives.
     */
    private val currentTrip = AtomicReference<BaseTripData>()
    /**
     * Set while an emission is being turned into content; emissions that arrive meanwhile are
     * dropped, not queued.
     */
    val isLoadingTrip = AtomicBoolean()

    /**
     * Lazy, so the repository subscription is created on the first read of contentState and is
     * registered for disposal through addDisposable.
     */
    private val content: StateLiveData<MapViewUiModel> by lazy {
        val liveData = StateLiveData<MapViewUiModel>()
        addDisposable(
            tripsRepo.observeTripById(tripStartTs)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ tripData ->
                    if (!isLoadingTrip.get()) {
                        isLoadingTrip.set(true)
                        currentTrip.set(tripData)
                        // changed is true only when a previous flag exists and differs, e.g. false
                        // before and true now; with no earlier value it is false.
                        val wasBusiness = isBusiness.value
                        var changed = if (wasBusiness != null) wasBusiness != tripData.isBtTrip() else false
                        isBusiness.postValue(tripData.isBtTrip())
                        // The business flip counts as the only change when the trip type also
                        // stayed the same; if no role was posted yet, changed stays true.
                        if (changed) {
                            val role = roleState.value
                            if (role != null) {
                                changed = role.type == tripData.tripType
                            }
                        }
                        roleState.postValue(MapUiRoleModel(tripData.tripType, tripData.getReason()))
                        // a changed business flag with the same trip type needs no content reload
                        if (changed) {
                            isLoadingTrip.set(false)
                        } else {
                            // The model is built off the main thread and applied on Main; a null
                            // model leaves the current content in place, and the guard is cleared
                            // in both cases.
                            GlobalScope.launch {
                                val model = loadContent(tripData).await()
                                withContext(Dispatchers.Main) {
                                    model?.let { liveData.value = it }
                                    isLoadingTrip.set(false)
                                }
                            }
                        }
                    }
                }, {
                    // A stream error still publishes the start time so the screen has it for the
                    // error dialog.
                    startTimeData.value = tripStartTs
                    errorData.value = true
                })
        )
        liveData
    }

    val contentState: LiveData<MapViewUiModel> get() = content

    /**
     * STRAIGHT draws a single leg from the first location to the start point, CUSTOM draws the
     * stored components, NONE draws no compensation route.
     */
    enum class RouteType {
        STRAIGHT,

        CUSTOM,

        NONE
    }

    fun onTripTypeSelected(value: Int) {
        analytics.logEvent(AnalyticsEvent.Type.screen_view, "trip_type_select", "trip_tracking", "view", null)
        typeSelection.value = value
    }

    /**
     * Acts only when the new state differs from the stored flag. On failure or when offline the
     * switch is set back; if that call comes back here, the reverted value equals the stored flag,
     * so nothing is sent again.
     */
    fun onBusinessSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (currentTrip.get()?.isBtTrip() != isChecked) {
            if (isNetworkConnected()) {
                showFullProgress()
                addDisposable(
                    tripsRepo.setTripBusiness(tripStartTs, isChecked).subscribe({
                        hideProgress(false)
                    }, {
                        hideProgress(false) {
                            showMessage(
                                appContext.getString(R.string.network_error_message_title),
                                appContext.getString(R.string.network_error_message_explanation_text)
                            )
                            buttonView.setChecked(!isChecked)
                        }
                    })
                )
            } else {
                dismiss()
                buttonView.setChecked(!isChecked)
            }
        }
    }

    /**
     * On success the progress hides before the saved event is posted, and the tap is logged with
     * the new type.
     */
    fun onTripTypeChanged(type: TripType) {
        if (isNetworkConnected()) {
            showFullProgress()
            addDisposable(
                tripsRepo.updateTripType(tripStartTs, type).subscribe({
                    hideProgress(false) { tripTypeSaved.postValue(true) }
                    onBusinessTripTap(type)
                }, {
                    hideProgress(false) {
                        showMessage(
                            appContext.getString(R.string.network_error_message_title),
                            appContext.getString(R.string.network_error_message_explanation_text)
                        )
                    }
                })
            )
        } else {
            dismiss()
        }
    }

    fun onBusinessTripTap(tripType: TripType) {
        // The analytics label is the role text of the type with "_tapped" appended.
        analytics.logEvent(AnalyticsEvent.Type.user_action, "trip_type_select", "trip_tracking", "tap", TripTypeHelper.getRoleText(tripType) + "_tapped")
    }

    /**
     * Builds the whole UI model in a GlobalScope async block. The route type is resolved before
     * the compensation lines are built, because resolving it may start a compensation request.
     */
    private suspend fun loadContent(tripData: BaseTripData): Deferred<MapViewUiModel?> =
        GlobalScope.async {
            // Speed limits are applied before the theme builds the route lines in buildBounds.
            // No trip stores speed limits, so the theme keeps its default speed levels.
            val businessLabel = appContext.getString(R.string.map_screen_business_trip_label)
            val currencySign = appContext.getString(R.string.map_legend_curreny_sign_label)
            // Locale.US keeps a dot as the decimal mark: a distance of 10.0 at the default rate
            // 0.54 gives "5.40".
            val amount = String.format(
                Locale.US, "%.2f",
                tripData.distance * getRateForYear(mileageRates)
            )
            val businessTripText = "$businessLabel | $currencySign$amount"
            val prevTripEndLocation: GeoPoint? = tripData.getStartPoint()
            val endLocation: GeoPoint? = tripData.getLastLocation()
            val events = ArrayList<DrivingEvent>()
            val eventsMap = tripData.getEventMap()
            // Flattens every event group into one list and skips null or empty groups.
            if (!eventsMap.isNullOrEmpty()) {
                for (key in eventsMap.keys) {
                    val group = eventsMap[key]
                    if (!group.isNullOrEmpty()) {
                        events.addAll(group)
                    }
                }
            }
            val locations: List<GeoPoint>? = tripData.getRawLocations()
            val routeType = resolveTripType(tripData)
            // With locations present, a confirmed trip with a drawable, non-empty compensation
            // starts at its start point; any other trip starts at its first location. With no
            // locations the start point is used.
            val startLocation = if (!locations.isNullOrEmpty()) {
                if (tripData.isConfirmedOrComponents() && routeType != RouteType.NONE &&
                    !tripData.getComponents().isNullOrEmpty()
                ) tripData.getStartPoint() else tripData.getFirstLocation()
            } else {
                prevTripEndLocation
            }
            val tripSpeeds = tripData.getSpeeds()
            // The background line sits at z-index 1, under the speed-colored lines at 2.
            val bgRoute = PolylineOptions().zIndex(1f)
                .color(theme.backgroundColor)
                .width(bgLineWidth.toFloat()).geodesic(true)
            val lines = ArrayList<PolylineOptions>()
            // bgRoute and lines are filled in place by buildBounds.
            val bounds = buildBounds(locations, tripSpeeds, startLocation, endLocation, bgRoute, lines)
            if (bounds == null) {
                // startTimeData is set on Main because setting value is only allowed there.
                withContext(Dispatchers.Main) {
                    startTimeData.value = tripStartTs
                }
            }
            // For a trip that was not yet confirmed, the type is CUSTOM without components, so the
            // result is an empty container.
            val compensation = resolveRoute(tripData, routeType)
            MapViewUiModel(bounds = bounds,
                    bgRoute = bgRoute,
                    locations = locations,
                    lines = lines,
                    events = events,
                    startTime = tripData.startTime,
                    startLocation = startLocation,
                    endLocation = endLocation,
                    detectionLocation = tripData.getFirstLocation(),
                    prevTripEndLocation = tripData.getStartPoint(),
                    distance = tripData.distance,
                    businessTripText = businessTripText,
                    tripScore = tripData.getScore().toString(),
                    hasSpeedLimits = false,
                    compensation = compensation)
        }

    /**
     * Returns null without locations or speeds. Each distinct consecutive pair of points is split
     * by the theme into colored segments, and runs of the same color are merged into one polyline,
     * so colors red, red, green give two polylines. speeds must have at least as many entries as
     * locations, because index idx + 1 is read.
     */
    private fun buildBounds(
        locations: List<GeoPoint>?,
        speeds: DoubleArray?,
        startLocation: GeoPoint?,
        endLocation: GeoPoint?,
        background: PolylineOptions,
        mutItems: MutableList<PolylineOptions>
    ): LatLngBounds? {
        if (locations.isNullOrEmpty() || speeds == null) {
            return null
        }
        val builder = LatLngBounds.Builder()
        var options: PolylineOptions? = null
        // prevColor starts at 0, so a first segment of color 0 opens no polyline here; the null
        // check below creates it.
        var prevColor = 0

        for (idx in 0 until locations.size - 1) {
            if (locations[idx] != locations[idx + 1]) {
                val segments = theme.buildLines(
                        locations[idx], locations[idx + 1],
                        speeds[idx], speeds[idx + 1])

                for (line in segments) {
                    if (line.color != prevColor) {
                        // A color change closes the open polyline; the last open one is added
                        // after the loop.
                        options?.let { mutItems.add(it) }       // adds previous options to array, but leaves last to the end
                        options = PolylineOptions().color(line.color).width(routeLineWidth.toFloat()).geodesic(true).zIndex(2f)
                        prevColor = line.color
                    }
                    if (options == null) {
                        options = PolylineOptions().color(line.color).width(routeLineWidth.toFloat()).geodesic(true).zIndex(2f)
                    }
                    options.add(line.start).add(line.end)
                    builder.include(line.start).include(line.end)
                }
                // The background gets the first point of each distinct pair; the final location is
                // appended after the loop.
                background.add(LatLng(locations[idx].latitude, locations[idx].longitude))
            }
        }

        if (locations.size > 1) {
            background.add(LatLng(locations.last().latitude, locations.last().longitude))
        }

        // include location start location in the bounds if corresponding route point is not too far
        val thresholds = AppContainer.getInstance().getConfigRepository().getConfig().compensation.distanceThresholds
        // The start location widens the bounds only when it lies closer than maxDistance to the
        // first route point.
        startLocation?.let { loc ->
            if (loc.distanceTo(locations[0]) < thresholds.maxDistance) {
                builder.include(LatLng(loc.latitude, loc.longitude))
            }
        }

        endLocation?.let {
            builder.include(LatLng(it.latitude, it.longitude))
        }

        options?.let {
            mutItems.add(it)
        }

        // A single location makes the loop empty, so that point is included directly.
        if (locations.size == 1) {
            builder.include(LatLng(locations[0].latitude, locations[0].longitude))
        }
        // LatLngBounds.Builder.build throws when no point was included, e.g. when all locations
        // are identical and there is no end or nearby start point; null is returned then.
        return try {
            builder.build()
        } catch (e: Exception) {
            e.printStackTrace(); null
        }
    }

    /**
     * Always returns one polyline; a null route gives an empty one.
     */
    private fun buildPolyline(route: List<GeoPoint>?, @ColorInt color: Int): List<PolylineOptions> {
        val main = ArrayList<LatLng>()
        route?.let {
            it.forEach { point ->
                main.add(LatLng(point.latitude, point.longitude))
            }
        }

        val mainLine = PolylineOptions().addAll(main).color(color).zIndex(2f).width(routeLineWidth.toFloat())
        return listOf(mainLine)
    }

    /**
     * An unconfirmed trip starts a compensation request and returns CUSTOM. A confirmed trip
     * compares its compensation length to the thresholds: with minDistance 100 and maxDistance
     * 5000, 50 gives STRAIGHT, 1000 gives CUSTOM and 5000 gives NONE. Missing components give
     * NONE.
     */
    private fun resolveTripType(data: BaseTripData): RouteType {
        val thresholds = AppContainer.getInstance().getConfigRepository().getConfig().compensation.distanceThresholds
        return when {
            !data.isConfirmedOrComponents() -> {
                // postValue is used because this runs inside the async load, off the main thread.
                switchLoading.postValue(true)
                CompensationLog.log(CompensationLog.Status.REQUESTED, data.tripId)
                tripsRepo.requestCompensation(tripStartTs) { ok ->
                    if (!ok) CompensationLog.log(CompensationLog.Status.FAILED, data.tripId)
                    switchLoading.postValue(false)
                }
                RouteType.CUSTOM
            }

            else -> {
                CompensationLog.log(CompensationLog.Status.EXISTS, data.tripId)
                data.getComponents()?.let {
                    val distance = compensationDistance(data)
                    if (distance >= thresholds.maxDistance) {
                        RouteType.NONE
                    } else if (distance < thresholds.minDistance) {
                        RouteType.STRAIGHT
                    } else {
                        RouteType.CUSTOM
                    }
                } ?: RouteType.NONE
            }
        }
    }

    /**
     * 0 for a missing route; otherwise a length of 5600 gives 20, and 1000 gives 3.57, which is
     * raised to the floor of 8.
     */
    private fun computeDashLength(route: List<GeoPoint>?, compensationDistance: Double): Double {
        if (route.isNullOrEmpty())
            return 0.0

        val length = compensationDistance / 280
        return max(length, 8.0)
    }

    private fun resolveRoute(data: BaseTripData, route: RouteType): CompensationContainer {
        val empty = emptyList<PolylineOptions>()
        return when (route) {
            RouteType.STRAIGHT ->
                if (data.getStartPoint() != null && data.getFirstLocation() != null) {
                    val items = buildPolyline(
                        listOf(data.getFirstLocation(), data.getStartPoint()),
                        theme.compensationColor()
                    )
                    // The straight leg derives its dash from the trip distance, not the
                    // compensation length, e.g. 2800 gives 10.
                    CompensationContainer(items, max(data.distance / 280, 8.0))
                } else {
                    CompensationContainer(empty, 0.0)
                }

            RouteType.CUSTOM ->
                if (data.getComponents() == null) {
                    CompensationContainer(empty, 0.0)
                } else {
                    val items = buildPolyline(data.getComponents(), theme.compensationColor())
                    CompensationContainer(items, computeDashLength(data.getComponents(), compensationDistance(data)))
                }

            else -> CompensationContainer(empty, 0.0)
        }
    }

    /** Length of the stored compensation route: the sum of its legs, 0 without one. */
    private fun compensationDistance(data: BaseTripData): Double {
        val route = data.getComponents() ?: return 0.0
        var total = 0.0
        // A one-point route has no pairs, so its length is 0.
        for (i in 0 until route.size - 1) {
            total += route[i].distanceTo(route[i + 1])
        }
        return total
    }

    companion object {
        @JvmStatic
        fun getRateForYear(rates: Map<String, Float>): Float {
            val year = "" + Calendar.getInstance().get(Calendar.YEAR)
            return if (rates.containsKey(year)) rates[year]!! / 100 else 0.54f
        }
    }

    class Factory(
        private val ts: Long,
        private val theme: MapTheme,
        /**
         * Line width of the background route
         */
        private val bgLineWidth: Int,
        /**
         * Line width of the speed-colored route segments
         */
        private val routeLineWidth: Int
    ) : ViewModelProvider.Factory {

        /**
         * modelClass is ignored and the new MapViewModel is cast unchecked to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MapViewModel(ts, theme, bgLineWidth, routeLineWidth) as T
        }
    }
}
