/*
 * Builds the Additional section of the settings tab from a data-bound layout and turns taps on its
 * four cards into an analytics event followed by navigation. onCreateView inflates and stores the
 * binding, and onViewCreated then wires the click listeners, so the binding exists before any
 * listener is set. Feedback opens its own activity directly. FAQ, privacy policy and terms each
 * read a localized title and a configured URL, then share one helper that packs them into a web
 * view intent.
 */
package ai.driveway.insurance.ui.tabs.settings

import unnamed.AnalyticsEvent
import unnamed.ServiceRegistry
import ai.driveway.insurance.ui.activities.sendfeedback.SendFeedbackActivity
import ai.driveway.insurance.ui.activities.simplewebview.SimpleWebViewActivity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.earnix.android.drive_it.R
import unnamed.AppContainer
import unnamed.BaseFragment
import unnamed.FragmentSettingsAdditionalBinding

/**
 * Settings - Additional Fragment
 *
 * Provides access to:
 * - Send Feedback
 * - FAQ
 * - Privacy Policy
 * - Terms of Use
 *
 */
class SettingsAdditionalFragment : BaseFragment() {

    companion object {}

    /**
     * Assigned in onCreateView; because it is lateinit, reading it before that throws.
     */
    lateinit var binding: FragmentSettingsAdditionalBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment returns the root and the framework attaches
        // it to the container.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings_additional, container, false)
        // Gives the layout's data bindings this fragment as lifecycle owner so bound LiveData
        // values update the views.
        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClickListeners()
    }

    // ==================== Click Listeners ====================

    private fun setupClickListeners() {
        // Send Feedback card
        binding.sendFeedbackCard.setOnClickListener { sendFeedback(it) }

        // FAQ card
        binding.faqCard.setOnClickListener { showFaq(it) }

        // Privacy Policy card
        binding.privacyPolicyCard.setOnClickListener { showPrivacyPolicy(it) }

        // Terms of Use card
        binding.termsCard.setOnClickListener { showTermsOfUse(it) }
    }

    // ==================== Navigation Actions ====================

    /**
     * Opens the send feedback screen.
     */
    fun sendFeedback(view: View) {
        // The event is logged before startActivity, so the tap is recorded even if navigation then
        // fails.
        ServiceRegistry.analyticsService.logEvent(
            AnalyticsEvent.Type.user_action,
            "settings", "feedback", "tap", "send_feedback_tapped"
        )
        startActivity(Intent(view.context, SendFeedbackActivity::class.java))
    }

    /**
     * Opens the FAQ in WebView.
     */
    fun showFaq(view: View) {
        ServiceRegistry.analyticsService.logEvent(
            AnalyticsEvent.Type.user_action,
            "settings", "info", "tap", "faq_tapped"
        )
        val title = getString(R.string.faq_screen_title)
        // Read on every tap rather than cached, so the URL comes from whatever config is loaded at
        // that moment.
        val url = AppContainer.getInstance().configRepository.config.url.faqUrl
        openWebView(view, title, url, "faq", "info")
    }

    /**
     * Opens the Privacy Policy in WebView.
     */
    fun showPrivacyPolicy(view: View) {
        ServiceRegistry.analyticsService.logEvent(
            AnalyticsEvent.Type.user_action,
            "settings", "info", "tap", "privacy_policy_tapped"
        )
        val title = getString(R.string.settings_screen_additional_card_privacy_policy_label)
        val url = AppContainer.getInstance().configRepository.config.url.privacyPolicyUrl
        openWebView(view, title, url, "privacy_policy", "info")
    }

    /**
     * Opens the Terms of Use in WebView.
     */
    fun showTermsOfUse(view: View) {
        ServiceRegistry.analyticsService.logEvent(
            AnalyticsEvent.Type.user_action,
            "settings", "info", "tap", "terms_tapped"
        )
        val title = getString(R.string.settings_screen_additional_card_terms_of_use_label)
        val url = AppContainer.getInstance().configRepository.config.url.termsOfUseUrl
        // The screen and category tags are not used here; they only travel as extras for the web
        // view activity.
        openWebView(view, title, url, "terms_review", "info")
    }

    /**
     * Opens a URL in the SimpleWebViewActivity.
     */
    private fun openWebView(view: View, title: String, url: String, screen: String, category: String) {
        val intent = Intent(view.context, SimpleWebViewActivity::class.java)
        // The extra keys are literal strings that the web view activity must read back with
        // exactly the same text, or the title and URL arrive unset.
        intent.putExtra("ai.driveway.insurance.ui.activities.simplewebview.TITLE", title)
        intent.putExtra("ai.driveway.insurance.ui.activities.simplewebview.URL", url)
        // The screen and category tags come from each caller; for example, the FAQ card passes faq
        // and info.
        intent.putExtra("screen", screen)
        intent.putExtra("cat", category)
        startActivity(intent)
    }
}
