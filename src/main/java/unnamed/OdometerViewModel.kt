package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.earnix.android.drive_it.R

/**
 * The odometer screen's model: loads the vehicle, holds the typed reading, checks it and sends it.
 * Subclasses (the licence plate screen) reuse the input, progress and closing and send their own
 * value in onSubmit.
 */
open class OdometerViewModel : ProgressViewModel() {

    private val vehiclesRepo: LiveVehiclesRepository = ServiceRegistry.vehiclesStore
    private val strings: StringResolver = ServiceRegistry.updateResolver

    var vehicleId: String = ""
        private set

    private val input = MutableLiveData<String?>()
    private val validationError = MutableLiveData<String?>()
    private val inputVisible = MutableLiveData<Boolean>(true)
    private val vehicle = MutableLiveData<VehicleData>()

    val finishRequested = SingleLiveEvent<Boolean>()
    val hideKeyboardRequested = SingleLiveEvent<Boolean>()
    val progressChanged = SingleLiveEvent<Boolean>()

    fun odometerData(): MutableLiveData<String?> = input

    fun validationErrorData(): LiveData<String?> = validationError

    fun inputVisibleData(): LiveData<Boolean> = inputVisible

    fun vehicleData(): LiveData<VehicleData> = vehicle

    /** Starts following the vehicle; a second call with the same id does nothing. */
    fun setVehicleId(id: String) {
        if (id == vehicleId) return
        vehicleId = id
        addDisposable(
            vehiclesRepo.getVehicle(id)
                .observeOn(SchedulerProvider2.mainThread())
                .subscribe({ data -> if (data != null) onDataLoaded(data) }, { showNetworkError() })
        )
    }

    open fun onDataLoaded(data: VehicleData) {
        vehicle.value = data
    }

    /** A reading is a whole number of at least 0; a plate any non-blank text. */
    open fun isInputValid(): Boolean {
        val value = input.value?.trim()
        if (value.isNullOrEmpty()) return false
        // The licence plate screen reuses this input for free text; only a reading must be a number.
        return this is GloveboxLicenseViewModel || (value.toIntOrNull() ?: -1) >= 0
    }

    open fun onSubmit() {
        ServiceRegistry.analyticsService.logEvent(
            AnalyticsEvent.Type.user_action,
            "vehicle_mileage",
            "digital_glovebox",
            "tap",
            "submit_mileage_tapped"
        )
        val value = input.value?.trim()
        if (value.isNullOrEmpty() || !isInputValid()) {
            showValidationError()
            return
        }
        showProgress()
        // The reading is typed in the driver's units and stored in miles.
        val miles = Math.round(value.toInt() / UnitFormatter.instance.distanceUnits.perMile).toInt()
        addDisposable(
            vehiclesRepo.updateOdometer(vehicleId, miles, System.currentTimeMillis() / 1000)
                .observeOn(SchedulerProvider2.mainThread())
                .subscribe(
                    { withLoading(shouldHideInput = true) { closeScreen() } },
                    { withLoading(shouldHideInput = false) { showNetworkError() } }
                )
        )
    }

    fun showProgress() {
        validationError.value = null
        hideKeyboardRequested.value = true
        progressChanged.value = true
        showFullProgress()
    }

    /** Ends the progress, optionally hides the input, then runs [action]. */
    fun withLoading(shouldHideInput: Boolean, action: () -> Unit) {
        progressChanged.value = false
        if (shouldHideInput) {
            inputVisible.value = false
        }
        hideProgress(true, null)
        action()
    }

    fun showValidationError() {
        validationError.value = strings.getString(R.string.vehicle_input_invalid_error)
    }

    fun showError(title: String?, message: String) {
        showMessage(title, message)
    }

    private fun showNetworkError() {
        showError(
            strings.getString(R.string.network_error_message_title),
            strings.getString(R.string.network_error_message_explanation_text)
        )
    }

    fun closeScreen() {
        finishRequested.value = true
    }
}
