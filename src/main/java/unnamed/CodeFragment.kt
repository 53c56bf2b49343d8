/*
 * Verify stays disabled until the trimmed code has at least four characters. On submit, the code
 * is checked again along with the verification id and the network, then the login request goes
 * out. The login result is posted to the main thread. A 200 response with an id starts
 * SdkSetupController, whose status, also posted to the main thread, either moves to the terms step
 * or shows a network error. The progress popup stays up from submit until a login failure or a
 * setup result, and every failure re-enables verify.
 */
package unnamed

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.earnix.android.drive_it.R
import com.pririvia.bestdriver.ui.screen.activities.OBActivity

/**
 * Onboarding step for the SMS code. The code and the verification id from the phone step go to
 * "login"; the id it returns sets up the SDK for this driver, which signs the user in. Then the
 * terms step follows. A refused code shows the error and keeps this step.
 */
class CodeFragment : BaseFragment() {

    /**
     * Login and setup callbacks are posted through this handler, so they touch the views on the
     * main thread whatever thread they arrive on.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    private var progress: ProgressPopup? = null
    private lateinit var codeEdit: EditText
    private lateinit var verifyButton: Button
    private lateinit var errorText: TextView

    /**
     * Read from the fragment arguments on each access; null when the argument is missing.
     */
    private val verificationId: String?
        get() = arguments?.getString("verification_id")

    private val phoneNumber: String?
        get() = arguments?.getString("phone_num")

    override val layoutId: Int
        get() = R.layout.fragment_code

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen("enter_code", "onboarding")
        codeEdit = view.findViewById<EditText>(R.id.et_code)!!
        verifyButton = view.findViewById<Button>(R.id.button_verify)!!
        errorText = view.findViewById<TextView>(R.id.tv_code_error)!!
        // A missing phone number shows as an empty string in the message.
        view.findViewById<TextView>(R.id.tv_code_phone)!!.text = getString(R.string.uia_code_sent_to, phoneNumber ?: "")
        view.findViewById<View>(R.id.tv_code_change_number)!!.setOnClickListener { activity?.onBackPressed() }
        progress = ProgressPopup(requireActivity(), view)

        // Starts disabled; only the TextWatcher below enables it.
        verifyButton.isEnabled = false
        codeEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                errorText.visibility = View.GONE
                // Any edit hides the previous error. For example, " 12 3" trims to "12 3" (length
                // 4) and enables the button, while "123" keeps it disabled.
                verifyButton.isEnabled = (s?.trim()?.length ?: 0) >= MIN_CODE_LENGTH
            }
        })
        verifyButton.setOnClickListener { submitCode() }
    }

    private fun submitCode() {
        val code = codeEdit.text.toString().trim()
        val id = verificationId
        // Checked again at submit time. A missing verification id is shown as a wrong-code error.
        if (id.isNullOrEmpty() || code.length < MIN_CODE_LENGTH) {
            showCodeError(R.string.uia_code_error_wrong)
            return
        }
        // Without a network, only the dialog shows: the button stays enabled and no progress
        // appears.
        if (!NetworkUtil.isNetworkConnectingOrConnected(activity)) {
            activity?.let { NoInternetDialogHelper().showNoInternetDialog(it) }
            return
        }
        ServiceRegistry.analyticsService.logEvent(AnalyticsEvent.Type.user_action, "enter_code", "onboarding", "tap", "verify_tapped")
        // Disabled and covered by progress before the request goes out, so the request cannot be
        // sent twice.
        verifyButton.isEnabled = false
        progress?.show()
        val api = AuthLoginApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON_NO_AUTH))
        api.login(code, id, object : AuthLoginApi.LoginCallback {
            override fun onResult(responseCode: Int, iid: String?) {
                uiHandler.post { onLoginResult(responseCode, iid) }
            }
        })
    }

    private fun onLoginResult(responseCode: Int, iid: String?) {
        // Returns without touching any view when isAttachedAndReady is false.
        if (!isAttachedAndReady) return
        // On success the progress popup stays up through SDK setup; onSetupResult dismisses it.
        if (responseCode == 200 && !iid.isNullOrEmpty()) {
            setUpSdk(iid)
            return
        }
        // A 200 response with a null or empty id also lands here and is shown as a wrong code,
        // like any 4xx. For example, 500 shows the network error.
        progress?.dismissAsync()
        verifyButton.isEnabled = true
        // 4xx: the server refused the code; anything else is a network or server failure.
        showCodeError(if (responseCode in 400..499 || responseCode == 200) R.string.uia_code_error_wrong else R.string.uia_code_error_network)
    }

    private fun setUpSdk(iid: String) {
        val context = requireContext().applicationContext
        // The status reaches onSetupResult through the main-thread handler.
        SdkSetupController().start(iid, SdkSetupController.SetupProgressListener { status ->
            uiHandler.post { onSetupResult(status) }
        }, context)
    }

    private fun onSetupResult(status: Int) {
        if (!isAttachedAndReady) return
        // Dismissed on both outcomes. Only SETUP_OK moves on, and only when the activity is an
        // OBActivity. Any other status re-enables verify with the network error.
        progress?.dismissAsync()
        if (status == SETUP_OK) {
            (activity as? OBActivity)?.postModelEvent(OBActivity.Step.TERMS, false)
        } else {
            verifyButton.isEnabled = true
            showCodeError(R.string.uia_code_error_network)
        }
    }

    private fun showCodeError(messageId: Int) {
        errorText.setText(messageId)
        errorText.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Nulling the popup turns the progress calls of any late result into no-ops.
        progress?.dismiss()
        progress = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Shared by the TextWatcher's enable rule and the check in submitCode.
         */
        private const val MIN_CODE_LENGTH = 4

        /** SdkSetupController's status for a finished setup. */
        private const val SETUP_OK = 100
    }
}
