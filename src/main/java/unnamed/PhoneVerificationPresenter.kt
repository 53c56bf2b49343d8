/*
 * Drives the phone-number sign-in step. The Next control is enabled once the entered number has at
 * least ten characters, and submit starts a two-request chain. sendCode checks connectivity, shows
 * progress, clears the stored stack token and asks StackUrlFetcher for a token for the country and
 * full number. A 200 with a non-empty token is stored and followed by a verification request,
 * whose id is handed to the host activity as the CODE step. attachView must run first because view
 * and uiHandler are lateinit, and countryIso must be set before submit. Both response callbacks
 * run under the same lock.
 */
package unnamed

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.pririvia.bestdriver.ui.screen.activities.OBActivity

open class PhoneVerificationPresenter : MvpPresenter2<PhoneVerificationView> {
    private lateinit var view: PhoneVerificationView
    private var authRepository: SessionStore? = null
    private lateinit var uiHandler: Handler
    private var phone: String? = null
    private var countries: List<SessionStore.CountryItem>? = null
    lateinit var countryIso: String
    private val services: ServiceLocator3 by lazy { ServiceLocator3 }
    private val lock: Any=Any()
    override fun attachView(view: PhoneVerificationView) {
        this.view = view
        uiHandler = Handler(Looper.getMainLooper())
        view.setNextEnabled(false)
    }
    override fun onPhoneChanged() {
        val currentPhone = view.phoneNumber
        // Example: "5551234" (7 characters) keeps Next disabled, while a 10-character entry
        // enables it. A null number also keeps it disabled.
        view.setNextEnabled(currentPhone != null && currentPhone.length >= 10)
    }
    override fun onSubmit() {
        sendCode()
    }
    open fun buildFullPhoneNumber(): String {
        val digits = view.phoneNumber
        // Example: "5551234567" becomes "+15551234567", and "0521234567" drops its leading zero
        // and becomes "+972521234567".
        var phoneNumber = "+1$digits"
        if (digits != null && digits.startsWith("0")) {
            val trimmed = digits.substring(1, digits.length)
            phoneNumber = "+972$trimmed"
        }
        return phoneNumber
    }
    private fun sendCode() {
        view.clearError()
        if (!NetworkUtil.isNetworkConnectingOrConnected(view.getActivity())) {
            view.showNoInternetError()
            return
        }
        view.showProgress()
        val fullNumber = buildFullPhoneNumber()
        // Removes the old stack token before the fetch, so initDomainUrl runs without a token
        // before the new request is made.
        clearStack()
        val endPointFetcher = StackUrlFetcher(services.networkManager.createRequest(CompressionType.JSON_NO_AUTH))
        fetchStackUrl(endPointFetcher, fullNumber, countryIso)
    }
    fun fetchStackUrl(stackUrlApi: ResultCallback5, fullPhoneNumber: String, countryIso: String) {
        stackUrlApi.onActionResult(countryIso, fullPhoneNumber, object : ResultCallback5.ErrorCallback {
            override fun onFailure(result: Int, token: String?) {
                synchronized(lock) {
                    // Only a 200 with a non-empty token continues. Any other case, including a 200
                    // with an empty token, hides progress and ends in handleSendError.
                    if (result == 200 && token != null && !token.isEmpty()) {
                        storeSessionToken(token)
                        // The token is stored first, so initDomainUrl has already run with the new
                        // token when this request is created.
                        verifyPhone(services.networkManager.createRequest(CompressionType.JSON_NO_AUTH), fullPhoneNumber)
                        return
                    }
                    view.hideProgress()
                    handleSendError(result)
                }
            }
        })
    }
    private fun handleSendError(status: Int) {
        // Client errors (400 to 499) show the error directly on the calling thread. 5xx and every
        // other code, such as 0 or 200, post a network error to the main thread.
        if (status in 400..499) {
            view.showError("")
            return
        }
        if (status >= 500) {
            uiHandler.post {
                view.showNetworkError()
            }
            return
        }
        uiHandler.post({
            view.showNetworkError()
        })
    }
    private fun verifyPhone(requestModule: HttpRequestModule, phoneNumber: String) {
        val requester = VerificationRequester(requestModule)
        requester.requestVerification(phoneNumber, object: VerificationRequester.VerificationListener {
            override fun onResult(result: Int, verificationId: String?) {
                synchronized(lock, {
                    // Progress is hidden before any outcome is handled.
                    view.hideProgress()
                    // A 200 without an id, or a 401 or 404, calls showError with an empty message;
                    // any other code posts a network error to the main thread.
                    if (result == 200) {
                        if (verificationId == null || verificationId.isEmpty()) {
                            view.showError("")
                            return
                        }
                        openVerification(verificationId, phoneNumber)
                        return
                    }
                    if (result == 401 || result == 404) {
                        view.showError("")
                        return
                    }
                    uiHandler.post({
                        view.showNetworkError()
                    })
                })
            }
        })
    }
    private fun openVerification(verificationId: String, phone: String) {
        val args = Bundle()
        args.putString("verification_id", verificationId)
        args.putString("phone_num", phone)
        // Assumes the host activity is an OBActivity. With no activity, the step is skipped
        // without any message.
        if (view.getActivity() != null) {
            (view.getActivity() as OBActivity).postModelEvent(OBActivity.Step.CODE, args)
        }
    }
    private fun clearStack() {
        // clearStack and storeSessionToken both end with initDomainUrl, so it runs after every
        // change to the stored token.
        services.storageManager.remove("stack_storage")
        services.initDomainUrl()
    }
    private fun storeSessionToken(token: String) {
        services.storageManager.put("stack_storage", token, false)
        services.initDomainUrl()
    }

    companion object
}
