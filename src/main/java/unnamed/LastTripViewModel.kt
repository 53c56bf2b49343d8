/*
 * Exposes the latest trip as a UI model and turns a tap on its end point into a geo URI for a
 * navigation screen. The trip stream is subscribed on first access to the trip LiveData; each
 * emission is mapped through toUiModel on the main thread, and the subscription is handed to
 * addDisposable. openLastLocation logs an analytics event, reads the current model and posts the
 * URI that observers of navigationUriLiveData receive.
 */
package unnamed

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pririvia.core.driving.helpers.BaseTripData
import com.google.android.gms.maps.model.LatLng
import java.util.Date

class LastTripViewModel(application: Application) : DisposableViewModel(application) {

    companion object {
        private const val EVENT_SCREEN = "home"
        private const val EVENT_CATEGORY = "helpers"
        private const val EVENT_ACTION = "tap"
        private const val LAST_LOCATION_TAPPED = "last_location_tapped"
        private const val GOOGLE_MAPS_ZOOM = 16.0
    }

    private val tripsRepository: LiveTripsDataSource = ServiceRegistry.instance.dataLoader
    val unitRepresenter: UnitFormatter = ServiceRegistry.instance.tripStore
    val analytics = ServiceRegistry.instance.analyticsService

    private val navigationUri = MutableLiveData<Uri>()

    val navigationUriLiveData: LiveData<Uri>
        get() = navigationUri

    /**
     * Lazy, so no subscription exists until lastTripLiveData or openLastLocation first touches
     * this property; a null trip from the stream clears the value to null.
     */
    private val mutableLastTrip: MutableLiveData<LastTripUiModel?> by lazy {
        MutableLiveData<LastTripUiModel?>().also {
            addDisposable(
                tripsRepository.observeTripsWrapper()
                    .observeOn(SchedulerProvider2.mainThread())
                    .subscribeOn(SchedulerProvider.background())
                    .subscribe { trip -> mutableLastTrip.value = toUiModel(trip.tripData) }
            )
        }
    }

    val lastTripLiveData: LiveData<LastTripUiModel?>
        get() = mutableLastTrip

    fun openLastLocation() {
        analytics.track(
            AnalyticsEvent.Type.user_action,
            EVENT_SCREEN,
            EVENT_CATEGORY,
            EVENT_ACTION,
            LAST_LOCATION_TAPPED
        )
        // Nothing is posted while no trip has arrived yet, although the analytics event above is
        // still sent.
        mutableLastTrip.value?.endLocation?.let { endLocation ->
            val uri = buildGeoUri(
                endLocation.latitude,
                endLocation.longitude
            )
            navigationUri.postValue(Uri.parse(uri))
        }
    }

    private fun toUiModel(trip: BaseTripData?): LastTripUiModel? {
        return trip?.run {
            // The end timestamp is formatted against the current time, and the trip's lastLocation
            // becomes the model's endLocation.
            val endTime = unitRepresenter.format(Date(endTime), Date())
            val startLocation =
                LatLng(lastLocation.latitude, lastLocation.longitude)
            LastTripUiModel(
                endTime, startLocation
            )
        }
    }

    /**
     * For latitude 51.5 and longitude -0.1 this yields "geo:0,0?q=51.5,-0.1&z=16.0", placing the
     * point in the query with zoom 16.
     */
    private fun buildGeoUri(latitude: Double, longitude: Double) = StringBuilder().apply {
        append("geo:")
        append(0)
        append(",")
        append(0)
        append("?q=")
        append(latitude)
        append(",")
        append(longitude)
        append("&z=")
        append(GOOGLE_MAPS_ZOOM)
    }.toString()

    data class LastTripUiModel(val endTime: String, val endLocation: LatLng)
}
