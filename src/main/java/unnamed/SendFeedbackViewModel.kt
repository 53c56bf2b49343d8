/*
 * Backs a feedback form. Store subscriptions cache the driver and a policy number, text changes
 * toggle submit, and submit checks connectivity before building a FeedbackRequest. The send result
 * is passed as a Deferred to manageProgressDialogue, which drives progress, success and dismiss
 * signals on the main thread. Each SingleLiveEvent signals one UI action, while loading and
 * feedbackText hold state.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SendFeedbackViewModel(private val driverGuid: String) : DisposableController() {

    /**
     * When this is null, sendFeedback completes the send as failed, so the failure path of the
     * progress sequence runs.
     */
    private val feedbackApi = ServiceRegistry.instance.getProfileStore().create(FeedbackApi::class.java) as? FeedbackApi
    private val driversStore = ServiceRegistry.instance.getDriversStore()
    private val vehiclesStore = ServiceRegistry.instance.getVehiclesStore()

    /**
     * Null until the store emits; a request built earlier carries a null driver name and email.
     */
    private var driver: DriverData? = null
    /**
     * Stays empty until vehicles emit, and also when the list is empty.
     */
    private var policyNumber = ""

    private val _submitEnabled = SingleLiveEvent<Boolean>()
    val submitEnabled: LiveData<Boolean>
        get() = _submitEnabled

    private val _networkAvailable = SingleLiveEvent<Boolean>()
    val networkAvailable: LiveData<Boolean>
        get() = _networkAvailable
    private val _networkUnavailable = SingleLiveEvent<Boolean>()
    val networkUnavailable: LiveData<Boolean>
        get() = _networkUnavailable
    private val _progressState = SingleLiveEvent<SendStatus>()
    val progressState: LiveData<SendStatus>
        get() = _progressState
    private val _dismissFlag = SingleLiveEvent<Boolean>()
    val dismissFlag: LiveData<Boolean>
        get() = _dismissFlag
    private val _hasFeedbackFlag = SingleLiveEvent<Boolean>()
    val hasFeedbackFlag: LiveData<Boolean>
        get() = _hasFeedbackFlag
    private val _missingFeedbackFlag = SingleLiveEvent<Boolean>()
    val missingFeedbackFlag: LiveData<Boolean>
        get() = _missingFeedbackFlag

    private val networkMonitor = ServiceRegistry.instance.getLocationSource()
    private val _loading = LiveValue<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    val feedbackText = LiveValue<String>()

    init {
        val d1 = driversStore.findDriver(driverGuid).subscribe {
            driver = it
        }
        addDisposable(d1)
        val d2 = vehiclesStore.getVehicles().subscribe {
            policyNumber = extractPolicyNumber(it)
        }
        addDisposable(d2)
        // Loading starts false and becomes true only while the progress sequence runs.
        _loading.update(false)
    }

    /**
     * Emits exactly one of two flags: has-feedback for text with a non-blank character,
     * missing-feedback otherwise, including null text.
     */
    fun updateFeedbackFlags() {
        if (!feedbackText.current().isNullOrBlank()) {
            _hasFeedbackFlag.value = true
        } else {
            _missingFeedbackFlag.value = true
        }
    }

    fun onSubmitClicked() {
        // Offline, nothing is sent and no progress starts, so the typed text stays for a retry.
        if (NetworkUtil.isNetworkConnected(AppContainer.getInstance().appContext)) {
            _networkAvailable.value = true
            sendFeedback()
        } else {
            _networkUnavailable.value = true
        }
    }

    fun sendFeedback() {
        // Null or blank text returns before any progress signal is emitted.
        val text = feedbackText.current() ?: return
        if (text.isBlank()) return
        // Produces "11.6.3 (274)": the name first, then the code in parentheses.
        val versionName: String = String.format(
            "%1\$s (%2\$d)",
            "11.6.3",
            274
        )

        val feedback = FeedbackRequest(
                api = null,
                appVersion = versionName,
                feedbackText = text,
                driverName = driver?.let { "${it.firstName} ${it.lastName}" },
                driverEmail = driver?.email,
                driverPhone = DeepLinkHandler.formatNumber(driver?.cellNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL),
                policyNumber = policyNumber
            )

        // Progress starts with the send; SUCCESS waits for the send's outcome.
        val sent = CompletableDeferred<Boolean>()
        manageProgressDialogue(sent)
        // The callback's Boolean completes the Deferred. Completing before or after
        // manageProgressDialogue awaits gives the same result, because await returns the stored
        // value.
        feedbackApi?.send(feedback) { sent.complete(it) } ?: sent.complete(false)

    }

    fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Enables submit only when the text contains a non-whitespace character.
        _submitEnabled.value = s.isBlank().not()
    }

    private fun extractPolicyNumber(vehicles: List<VehicleData>): String {
        return if (vehicles.isNotEmpty()) {
            // Only the first vehicle's policy number is used.
            vehicles[0].policyNumber
        } else {
            ""
        }
    }

    /**
     * Timeline on the main thread: PROGRESS and loading at 0 ms, SUCCESS at 1000 ms or when the send
     * succeeds if later, DISMISS 500 ms after it, then loading is cleared. A failed send dismisses
     * the progress and shows the no-internet popup instead, with the text kept for another try.
     */
    fun manageProgressDialogue(sent: Deferred<Boolean>) {
        // GlobalScope keeps the sequence outside the view model's lifetime. Every LiveData write
        // switches to Dispatchers.Main, because setting value is allowed only on the main thread.
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                _progressState.value = SendStatus.PROGRESS
                _loading.update(true)
            }
            delay(1000)
            // The 1000 ms delay runs before await, so a send finished at 300 ms shows SUCCESS at
            // 1000 ms, and one finished at 1800 ms shows it at 1800 ms. A failure skips the 500 ms
            // pause.
            if (!sent.await()) {
                withContext(Dispatchers.Main) {
                    _progressState.value = SendStatus.DISMISS
                    _networkUnavailable.value = true
                    _loading.update(false)
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                _progressState.value = SendStatus.SUCCESS
            }
            delay(500)
            withContext(Dispatchers.Main) {
                _progressState.value = SendStatus.DISMISS
                _dismissFlag.value = true
                _loading.update(false)
            }
        }
    }



    /**
     * Creates a SendFeedbackViewModel bound to the given driverGuid whenever the provider needs
     * one.
     */
    class SendFeedbackViewModelFactory(
        private val driverGuid: String
    ) : ViewModelProvider.Factory {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return (SendFeedbackViewModel(driverGuid) as T)
        }
    }

    /**
     * Success emits PROGRESS, SUCCESS, DISMISS in that order; failure emits PROGRESS, then
     * DISMISS.
     */
    enum class SendStatus {
        PROGRESS, SUCCESS, DISMISS
    }

}
