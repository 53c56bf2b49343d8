/*
 * Screen where the user writes and sends feedback. onCreate builds a view model for the active
 * user guid, binds it to the layout, sets up the toolbar and popups, and only then subscribes to
 * the view model's LiveData, so each emission becomes a UI reaction: the send item's state, the
 * submitting flag, the no-internet, progress and sent dialogs, or a discard prompt or finish. The
 * send menu item forwards to onSubmitClicked. Back and Up both go through onBackPressed, which
 * lets the view model choose between prompting to discard and closing.
 */
package ai.driveway.insurance.ui.activities.sendfeedback

import androidx.core.content.ContextCompat

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.earnix.android.drive_it.R

import java.util.concurrent.atomic.AtomicBoolean

import unnamed.BindingActivity
import unnamed.ContextWrapperProvider
import unnamed.FeedbackSentDialogFragment
import unnamed.AnalyticsEvent
import unnamed.ServiceLocator3
import unnamed.ServiceRegistry
import unnamed.ModuleDefinition
import unnamed.NoInternetDialogHelper
import unnamed.ProgressPopup
import unnamed.PromptDialogBuilder
import unnamed.SendFeedbackBinding
import unnamed.SendFeedbackViewModel
import unnamed.SendFeedbackViewModel.SendStatus

class SendFeedbackActivity : BindingActivity<SendFeedbackBinding>() {

    /**
     * Assigned in onCreateOptionsMenu and disabled there; later enabled or disabled only by the
     * submitEnabled observer.
     */
    private lateinit var sendMenuItem: MenuItem
    private lateinit var popUpNoInternet: NoInternetDialogHelper
    private lateinit var popUpProgress: ProgressPopup

    /**
     * Written by the loading observer and read by onBackPressed, so back presses are dropped while
     * loading is true.
     */
    private val isSubmitting = AtomicBoolean()

    override fun getLayoutId(): Int =
        R.layout.activity_send_feedback

    /**
     * The base context is wrapped before super sees it, so later getString and resource lookups in
     * this activity go through the wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextWrapperProvider.get().wrap(newBase))
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val guid = ServiceLocator3.userData.activeGuid ?: ""
        val minimalViewModelFactory = SendFeedbackViewModel.SendFeedbackViewModelFactory(guid)
        val moduleDefinition = ModuleDefinition(this, minimalViewModelFactory)
        // The view model must be bound here, before observeViewModel, because the observers are
        // reached through binding.viewModel and a null view model would subscribe nothing.
        binding.setViewModel(moduleDefinition.get(SendFeedbackViewModel::class.java))

        trackScreen("feedback", "feedback")

        //  set toolbar as a support action bar
        setSupportActionBar(binding.toolbar)
        // The visible title is hidden, so the title string set below is not shown in the bar.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            title = getString(R.string.send_feedback_screen_title)
        }

        popUpNoInternet = NoInternetDialogHelper()
        val rootView = findViewById<View>(R.id.activity_send_feedback)
        // The progress popup is tied to the activity's root view.
        popUpProgress = ProgressPopup(this, rootView)

        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_send_feedback, menu)
        sendMenuItem = menu.findItem(R.id.send_feedback_screen_send_button)
        setSendItemEnabled(sendMenuItem, false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.send_feedback_screen_send_button -> {
                // A null view model makes the tap a no-op, but the analytics event below is still
                // logged.
                binding.viewModel?.onSubmitClicked()
                trackEvent("tap", "send_tapped")
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Back is ignored while feedback is being submitted
    override fun onBackPressed() {
        // Super is not called here, so back never closes the screen directly. updateFeedbackFlags
        // makes the view model emit hasFeedbackFlag, which opens the discard prompt, or
        // missingFeedbackFlag, which finishes the activity.
        if (!isSubmitting.get()) {
            trackEvent("tap", "cancel_tapped")

            binding.viewModel?.updateFeedbackFlags()
        }
    }

    private fun observeViewModel() {
        binding.viewModel?.apply {
            submitEnabled.observe(this@SendFeedbackActivity) { res -> onSendEnabledChanged(res) }
            // An emission of true from networkAvailable hides the soft keyboard; false does
            // nothing.
            networkAvailable.observe(this@SendFeedbackActivity) { res -> onKeyboardHideRequested(res) }
            loading.observe(this@SendFeedbackActivity) { res -> onSubmittingChanged(res) }
            networkUnavailable.observe(this@SendFeedbackActivity) { res -> onNoInternetChanged(res) }
            progressState.observe(this@SendFeedbackActivity) { res -> onProgressStateChanged(res) }
            dismissFlag.observe(this@SendFeedbackActivity) { res -> onSubmittedChanged(res) }
            hasFeedbackFlag.observe(this@SendFeedbackActivity) { res -> onDiscardRequested(res) }
            missingFeedbackFlag.observe(this@SendFeedbackActivity) { res -> onFinishRequested(res) }
        }
    }

    private fun onKeyboardHideRequested(available: Boolean) {
        if (available) {
            hideKeyboard()
        }
    }

    private fun onSubmittingChanged(submitting: Boolean) {
        isSubmitting.set(submitting)
    }

    private fun onNoInternetChanged(unavailable: Boolean) {
        popUpNoInternet.showNoInternetDialog(this)
    }

    /**
     * PROGRESS shows the popup, SUCCESS switches it to its content, and any other value, null
     * included, dismisses it.
     */
    private fun onProgressStateChanged(status: SendStatus?) {
        when (status) {
            SendStatus.PROGRESS -> popUpProgress.show()
            SendStatus.SUCCESS -> popUpProgress.showContent()
            else -> popUpProgress.dismissAsync()
        }
    }

    private fun onSubmittedChanged(submitted: Boolean) {
        showSubmittedDialog()
    }

    private fun onDiscardRequested(discard: Boolean) {
        showDiscardDialog()
    }

    private fun onFinishRequested(finish: Boolean) {
        finish()
    }

    private fun onSendEnabledChanged(enabled: Boolean) {
        setSendItemEnabled(sendMenuItem, enabled)
    }

    private fun showDiscardDialog() {
        // Not cancelable, so the user must choose: the positive button discards and closes, the
        // negative one only dismisses.
        PromptDialogBuilder(this, true)
            .setMessage(getString(R.string.send_feedback_discard_popup_message))
            .setCancelable(false)
            .setPositiveButton(R.string.send_feedback_discard_popup_title) { di, i ->
                onDiscardConfirmed(di, i)
            }
            .setPositiveColor(ContextCompat.getColor(this, R.color.dialog_feedback_positive_color))
            .setNegativeButton(R.string.common_button_cancel) { di, i ->
                onDiscardCancelled(di, i)
            }
            .setNegativeColor(ContextCompat.getColor(this, R.color.dialog_feedback_negative_color))
            .show()
    }

    private fun onDiscardConfirmed(di: DialogInterface?, i: Int) {
        // Calls the base onBackPressed to skip this class's override, which would only ask the
        // view model again and reopen this prompt.
        super.onBackPressed()
    }

    private fun onDiscardCancelled(di: DialogInterface?, i: Int) {}

    private fun hideKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

    /**
     * Disabled items stay visible but dimmed: icon alpha 130 of 255 is about half opacity, and 255
     * restores full opacity.
     */
    private fun setSendItemEnabled(item: MenuItem, enabled: Boolean) {
        if (enabled) {
            item.isEnabled = true
            item.icon?.alpha = 255
        } else {
            item.isEnabled = false
            item.icon?.alpha = 130
        }
    }

    private fun trackEvent(label: String, event: String) {
        // Every event is logged as a user action under the feedback screen and category, with only
        // the label and event name varying.
        ServiceRegistry.analyticsService.logEvent(AnalyticsEvent.Type.user_action, "feedback", "feedback", label, event)
    }

    private fun showSubmittedDialog() {
        val dialog = FeedbackSentDialogFragment()
        dialog.show(supportFragmentManager, "submitted")
    }
}
