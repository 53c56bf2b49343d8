/*
 * Screen model for editing a vehicle's licence plate, built on the odometer-entry base class. On
 * load, the input is prefilled with the stored plate. On submit, the entered value is sent to the
 * vehicles store: success closes the screen and failure shows a network error. The submit
 * subscription is registered through addDisposable so that it is released together with the view
 * model.
 */
package unnamed

import com.earnix.android.drive_it.R

class GloveboxLicenseViewModel : OdometerViewModel() {
    private val vehiclesRepository: LiveVehiclesRepository
    private val resources: StringResolver

    init {
        val registry: ServiceRegistry = ServiceRegistry
        vehiclesRepository = registry.vehiclesStore
        resources = registry.updateResolver
    }

    private fun showNetworkError() {
        showError(
            resources.getString(R.string.network_error_message_title),
            resources.getString(R.string.network_error_message_explanation_text)
        )
    }

    override fun onSubmit() {
        ServiceRegistry.analyticsService.logEvent(
            AnalyticsEvent.Type.user_action,
            "vehicle_details",
            "digital_glovebox",
            "tap",
            "submit_license_tapped"
        )
        // A null input ends the submit silently, before validation, so neither progress nor a
        // validation error is shown.
        val odoValue = odometerData().value ?: return
        if (isInputValid()) {
            showProgress()
            vehiclesRepository.updateLicensePlate(vehicleId, odoValue)
                .subscribe(
                { onSubmitSuccess() },
                { onSubmitFailure(it) }
            ).also {
                addDisposable(it)
            }
        } else {
            showValidationError()
        }
    }

    override fun onDataLoaded(data: VehicleData) {
        super.onDataLoaded(data)
        // The input is prefilled with the stored licence plate after the base class has handled
        // the load.
        odometerData().value = data.licensePlate
    }

    private fun onSubmitSuccess() {
        // Loading is ended with the input kept visible before the screen closes.
        withLoading(shouldHideInput = false) {
            finish()
        }
    }

    private fun finish() {
        closeScreen()
    }

    private fun onSubmitFailure(e: Throwable) {
        withLoading(shouldHideInput = false) {
            showNetworkError()
        }
    }
}
