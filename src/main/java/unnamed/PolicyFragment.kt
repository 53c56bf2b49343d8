/*
 * Shows the policy screen backed by PolicyViewModel and reacts to its LiveData events.
 * onCreateView puts the view model into the binding, and onViewCreated then calls observePolicy.
 * observePolicy needs that view model and registers observers that open the policy dialog, toggle
 * the contact, claim and action button views, and launch CrashKitActivity. The dialog offers to
 * open the app named by the policy data's package when it is installed, or to install it from a
 * store. Every choice is reported to the analytics service and the ping log.
 */
package unnamed

import androidx.core.content.ContextCompat

import ai.driveway.insurance.ui.crsh_kit.CrashKitActivity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.earnix.android.drive_it.R

class PolicyFragment : BindingFragment<FragmentPolicyBinding>() {
    override val layoutId: Int
        get() = R.layout.fragment_policy

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing false skips trackScreenView; only the base visibility handling runs.
        onUserVisibleChanged(false)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val factory = ModuleDefinition(this)
        // observePolicy reads binding.viewModel, so this has to happen before onViewCreated.
        binding.viewModel = factory.get(PolicyViewModel::class.java)
        return view
    }

    override fun onUserVisibleChanged(isVisibleToUser: Boolean) {
        super.onUserVisibleChanged(isVisibleToUser)
        if (isVisibleToUser) {
            trackScreenView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming counts as a new screen view only while the fragment is marked visible to the
        // user.
        if (userVisibleHint) {
            trackScreenView()
        }
    }

    fun trackScreenView() {
        ServiceRegistry.instance.analyticsService.trackEvent(AnalyticsEvent.Type.screen_view, "policy_details", "insurance", "view", null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observePolicy()
    }

    fun showPolicyDialog(presentPolicyData: PresentPolicyData) {
        ServiceRegistry.instance.analyticsService.trackEvent(AnalyticsEvent.Type.user_action, "policy_details", "insurance", "tap", "view_policy_tapped")

        val actionButtonTextId: Int
        if (!presentPolicyData.hasAppInstalled) {
            // The ping log records the package with y when the app is installed and n when it is
            // not; the button label follows the same choice.
            ServiceRegistry.pinger.logMessage(PingManager.EventType.policy_link, presentPolicyData.packageName + " - n")
            actionButtonTextId = R.string.policy_popup_install_button
        } else {
            ServiceRegistry.pinger.logMessage(PingManager.EventType.policy_link, presentPolicyData.packageName + " - y")
            actionButtonTextId = R.string.policy_popup_open_button
        }

        // Starts with the open explanation and switches to the install text when the app is
        // missing.
        var message: CharSequence = TextFormatter.format(requireContext(), R.string.policy_popup_open_app_explanation_text, R.string.common_app_name_long)

        if (!presentPolicyData.hasAppInstalled) {
            message = TextFormatter.format(requireContext(), R.string.policy_popup_install_app_explanation_text, R.string.common_app_name_long)
        }

        val msg = SpannableStringBuilder(message)
        msg.setSpan(ForegroundColorSpan(Color.GRAY), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The dialog is not cancelable, so it closes only through one of its two buttons, and each
        // button logs its tap.
        val dialog = AlertDialog.Builder(requireActivity())
                .setTitle(TextFormatter.format(requireContext(), R.string.policy_popup_title, R.string.common_app_name_long))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(actionButtonTextId) { dialogInterface, which -> onPolicyOpen(presentPolicyData, this, dialogInterface, which) }
                .setNegativeButton(getString(R.string.common_button_cancel).toUpperCase()) { dialogInterface, which -> onPolicyCancel(presentPolicyData, dialogInterface, which) }
                .show()
        // getButton returns buttons only once the dialog has been shown, which is why the
        // recoloring comes after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(Color.GRAY)
    }

    fun observePolicy() {
        val viewModel = binding.viewModel ?: return

        // Observers are bound to viewLifecycleOwner, so they end with the view, and a recreated
        // view does not collect duplicates.
        viewModel.presentPolicy.observe(viewLifecycleOwner) { onPolicyPresented(this, it) }
        viewModel.contactUsVisibility.observe(viewLifecycleOwner) { setContactUsVisibility(this, it) }
        viewModel.reportClaimVisibility.observe(viewLifecycleOwner) { setReportClaimVisibility(this, it) }
        viewModel.crashKitRequested.observe(viewLifecycleOwner) { onCrashKitRequested(this, it) }
        viewModel.buttonVisibility.observe(viewLifecycleOwner) { setButtonVisibility(this, it) }
    }

    companion object {
        private fun onPolicyCancel(presentData: PresentPolicyData, dialogInterface: DialogInterface?, which: Int) {
            ServiceRegistry.instance.analyticsService.trackEvent(AnalyticsEvent.Type.user_action, "policy_details", "insurance", "tap", "cancel_tapped")
            // Logs opn - n when the declined app was installed and ins - n when it was not; which
            // is unused.
            if (presentData.hasAppInstalled) {
                ServiceRegistry.pinger.logMessage(PingManager.EventType.policy_link, "opn - n")
            } else {
                ServiceRegistry.pinger.logMessage(PingManager.EventType.policy_link, "ins - n")
            }
        }

        private fun onPolicyOpen(presentData: PresentPolicyData, policyFragment: PolicyFragment, dialogInterface: DialogInterface?, which: Int) {
            ServiceRegistry.instance.analyticsService.trackEvent(AnalyticsEvent.Type.user_action, "policy_details", "insurance", "tap", "open_tapped")
            if (presentData.hasAppInstalled) {
                ServiceRegistry.pinger.logMessage(PingManager.EventType.policy_link, "opn - y")
                // Opens the schema URI only in the named package. If nothing handles it, the
                // exception is printed and no fallback runs.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(presentData.schema))
                intent.setPackage(presentData.packageName)
                try {
                    policyFragment.startActivity(intent)
                } catch (exception: ActivityNotFoundException) {
                    exception.printStackTrace()
                }

            } else {
                // Tries the store URL first and falls back to the web store URL when no app
                // handles it. The fallback start sits outside the try, so its exception
                // propagates.
                var url = presentData.marketUrl
                try {
                    policyFragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    url = presentData.webMarketUrl
                    policyFragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                // Logs whichever URL was tried last.
                ServiceRegistry.pinger.logMessage(PingManager.EventType.policy_link, "ins - $url")
            }
        }

        private fun setContactUsVisibility(fragment: PolicyFragment, visibility: Int) {
            // Both visibility setters do nothing when the view is gone.
            fragment.view?.findViewById<View>(R.id.fragment_policy_contact_us)?.visibility = visibility
        }

        private fun setReportClaimVisibility(fragment: PolicyFragment, visibility: Int) {
            fragment.view?.findViewById<View>(R.id.fragment_policy_report_claim)?.visibility = visibility
        }

        private fun setButtonVisibility(fragment: PolicyFragment, visibility: Int) {
            // binding is read only while the fragment has a view.
            if (fragment.view != null) {
                val binding: FragmentPolicyBinding = fragment.binding
                binding.actionButton.visibility = visibility
            }
        }

        private fun onPolicyPresented(fragment: PolicyFragment, presentPolicyData: PresentPolicyData) {
            fragment.showPolicyDialog(presentPolicyData)
        }

        private fun onCrashKitRequested(fragment: PolicyFragment, crashKitRequested: Boolean) {
            // The Boolean is not read: every emission, true or false, starts CrashKitActivity.
            fragment.startActivity(Intent(fragment.context, CrashKitActivity::class.java))
        }
    }
}
