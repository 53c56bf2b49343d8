/*
 * Exposes the active driver, its nationally formatted phone, an email-present flag and the
 * session's readiness as read-only LiveData. The driver is fetched in init, and onDriverLoaded
 * posts all four values together. onBind only starts observing drivers in the repository.
 */
package unnamed

import androidx.lifecycle.LiveData
import com.google.i18n.phonenumbers.PhoneNumberUtil

class DriverViewModel : DisposableController() {
    private val driversRepo: LiveDriversRepository = ServiceRegistry.instance.driversStore
    private val _driver = LiveValue<DriverData>()
    private val hasNotes = LiveValue<Boolean>()
    private val _primaryFlag = LiveValue<Boolean>()
    private val _phone = LiveValue<String>()

    init {
        // The active driver is loaded on the io scheduler and posted to the views; the subscription
        // is disposed with this controller.
        addDisposable(
            driversRepo.findDriver(ServiceLocator3.userData.activeGuid ?: "")
                .subscribeOn(SchedulerProvider2.io())
                .subscribe { driver: DriverData -> onDriverLoaded(driver) }
        )
    }

    private fun onDriverLoaded(driver: DriverData) {
        _driver.post(driver)
        // Posts an empty string when formatting returns null.
        _phone.post(DeepLinkHandler.formatPhone(driver.cellNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL) ?: "")
        // notesVisible is true only when the driver has a non-empty email.
        hasNotes.post(!driver.email.isNullOrEmpty())
        // Read at load time, so later session changes are not reflected here.
        _primaryFlag.post(ServiceRegistry.instance.session.isReady)
    }

    override fun onBind() {
        driversRepo.observeDrivers()
    }

    val notesVisible: LiveData<Boolean>
        get() = hasNotes

    val driver: LiveData<DriverData>
        get() = _driver
    val phone: LiveData<String>
        get() = _phone

    val primaryFlag: LiveData<Boolean>
        get() = _primaryFlag
}
