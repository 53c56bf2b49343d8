/*
 * Turns one vehicle's record from the live vehicles repository into the overview's display data,
 * and turns the screen's taps into requests. The init block subscribes to the vehicle on the main
 * thread, maps each emission through toUiModel into state, and shows the network error message if
 * the stream fails. The plate and odometer taps read that state and fire only after a vehicle has
 * been mapped and its config flags allow the action. The photo tap logs an analytics event and
 * asks for the photo screen in every case. bindLifecycle asks the repository to refresh on each
 * resume.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.earnix.android.drive_it.R
import java.util.Date

/**
 * The overview tab of one vehicle: its name, details, licence plate and odometer, and the three
 * actions (change the photo, edit the plate, verify the odometer).
 */
class VehicleOverviewViewModel(private val vehicleId: String) : ProgressViewModel() {

    /** The odometer card's texts. */
    data class DetailsData(val header: String?, val primary: String?, val secondary: String?)

    /**
     * isVerifiable() reflects the remote config's card flag, not the mileage value; onButtonClick
     * checks it before sending an odometer request.
     */
    data class MileageState(val value: Int, private val verifiable: Boolean) {
        fun isVerifiable(): Boolean = verifiable
    }

    /** What the overview shows. */
    data class VehicleData(
        val title: String?,
        val subtitle: String?,
        val details: DetailsData?,
        val description: String?,
        val summary: String?,
        val imageUri: Uri,
        val mileage: MileageState,
        val isPlateEditable: Boolean
    )

    /** A screen the fragment opens for this model. */
    data class NavigationRequest(private val destination: AppNavigator.Destination, private val args: Bundle) {
        fun destination(): AppNavigator.Destination = destination
        fun args(): Bundle = args
    }

    /**
     * Passes the vehicle id to the constructor, which ViewModelProvider's default no-argument
     * creation cannot supply.
     */
    class Factory(private val vehicleId: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = VehicleOverviewViewModel(vehicleId) as T
    }

    private val vehiclesRepo: LiveVehiclesRepository = ServiceRegistry.vehiclesStore
    private val strings: StringResolver = ServiceRegistry.updateResolver

    /**
     * Holds the latest mapped vehicle and stays null until the first emission, so taps before then
     * are dropped.
     */
    private val state = MutableLiveData<VehicleData>()
    private val plateRequests = SingleLiveEvent<String>()
    private val mileageRequests = SingleLiveEvent<String>()
    private val navigation = SingleLiveEvent<NavigationRequest>()

    init {
        addDisposable(
            vehiclesRepo.getVehicle(vehicleId)
                .observeOn(SchedulerProvider2.mainThread())
                .subscribe({ state.value = toUiModel(it) }, { showNetworkError() })
        )
    }

    /**
     * Returns the same LiveData as vehicleData().
     */
    fun getVehicleOverviewState(): LiveData<VehicleData> = state

    fun vehicleData(): LiveData<VehicleData> = state

    fun licensePlateRequests(): LiveData<String> = plateRequests

    fun odometerRequests(): LiveData<String> = mileageRequests

    fun messageEvents(): LiveData<NavigationRequest> = navigation

    /** Reloads the vehicle each time the screen comes back (after the plate or odometer screens). */
    fun bindLifecycle(lifecycle: Lifecycle) {
        // Each call adds another observer, so binding the same lifecycle twice refreshes twice on
        // every resume.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vehiclesRepo.refresh()
        })
    }

    /** The camera icon on the picture: take, pick or delete the vehicle's photo. */
    fun onIconClick() {
        ServiceRegistry.analyticsService.logEvent(AnalyticsEvent.Type.user_action, "vehicle_details", "digital_glovebox", "tap", "change_photo_tapped")
        val args = Bundle()
        args.putString(AppNavigator.ARG_VEHICLE_ID, vehicleId)
        navigation.value = NavigationRequest(AppNavigator.Destination.VEHICLE_PHOTO, args)
    }

    /** The licence plate row. */
    fun onRowClick() {
        // Both a missing state and a non-editable plate make this false.
        if (state.value?.isPlateEditable == true) {
            plateRequests.value = vehicleId
        }
    }

    /** The verify-odometer button. */
    fun onButtonClick() {
        if (state.value?.mileage?.isVerifiable() == true) {
            mileageRequests.value = vehicleId
        }
    }

    private fun toUiModel(vehicle: unnamed.VehicleData): VehicleData {
        val cards = AppContainer.getInstance().configRepository.config.uiComponents.vehicleInfoCard
        val d = vehicle.details
        // Null and blank parts are dropped before joining. For example, year "2020", a blank make
        // and model "Roadster" give "2020 Roadster" with a single space.
        val subtitle = listOfNotNull(d.year, d.make, d.model).filter { it.isNotBlank() }.joinToString(" ")
        // Zero or negative mileage leaves the odometer's primary text null instead of formatting
        // 0.
        val mileageText = if (vehicle.mileage > 0) {
            UnitFormatter.instance.format(UnitFormatter.instance.distanceUnits, vehicle.mileage)
        } else null
        // The timestamp is in seconds, so it is multiplied for Date: 90 becomes 90000 ms.
        val verified = if (vehicle.mileageTimestamp > 0) {
            strings.getString(R.string.vehicle_overview_last_verified_label) + " " +
                UnitFormatter.instance.formatDate(Date(vehicle.mileageTimestamp * 1000))
        } else null
        val url = vehicle.image.imageUrl
        // Arguments are positional: the plate becomes description and the VIN becomes summary. A
        // null or empty image URL becomes Uri.EMPTY.
        return VehicleData(
            vehicle.displayName ?: strings.getString(R.string.vehicle_details_screen_overview_card_year_make_label),
            subtitle,
            DetailsData(strings.getString(R.string.vehicle_overview_odometer_label), mileageText, verified),
            vehicle.licensePlate,
            vehicle.vin,
            if (url.isNullOrEmpty()) Uri.EMPTY else Uri.parse(url),
            MileageState(vehicle.mileage, cards.shoVerifyMilage),
            cards.editPlateNumber
        )
    }

    private fun showNetworkError() {
        showMessage(
            strings.getString(R.string.network_error_message_title),
            strings.getString(R.string.network_error_message_explanation_text)
        )
    }
}
