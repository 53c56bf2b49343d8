/*
 * Shows a contact card with an info popup and reacts to view-model events by opening links or the
 * dialer. onCreateView stores a HelpViewModel in the binding, and onViewCreated then subscribes to
 * five LiveData sources and wires the info icon. Chat and WhatsApp values go through openLink as
 * ACTION_VIEW URIs, while support, fraud and emergency numbers go through dialNumber.
 */
package ai.driveway.insurance.ui.tabs.policy

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R
import unnamed.AnalyticsEvent
import unnamed.BindingFragment
import unnamed.FragmentPolicyContactUsLayoutBinding
import unnamed.HelpViewModel
import unnamed.ExplanationPopup
import unnamed.ServiceRegistry
import unnamed.TextFormatter
import unnamed.ModuleDefinition

/**
 * Contact Us section: opens the links and dials the phone numbers provided by the view model.
 */
class PolicyContactUsFragment : BindingFragment<FragmentPolicyContactUsLayoutBinding>() {

    override val layoutId: Int
        get() = R.layout.fragment_policy_contact_us_layout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val viewModel = ModuleDefinition(this).get(HelpViewModel::class.java)
        binding.viewModel = viewModel
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        setupInfoIcon()
    }

    /**
     * The listener is set only if the fragment is attached at this moment; each tap builds a new
     * popup anchored to the fragment's view, fills the message with the app's long name, shows it
     * and logs a screen view.
     */
    fun setupInfoIcon() {
        if (activity != null) {
            binding.card.setOnInfoIconClickListener {
                val popup = ExplanationPopup(activity, view)
                popup.setTitle(R.string.contact_us_popup_title)
                popup.setMessage(TextFormatter.resolve(
                    requireContext(),
                    R.string.contact_us_popup_explanation_text,
                    R.string.common_app_name_long
                ))
                popup.show()

                ServiceRegistry.analyticsService
                    .track(AnalyticsEvent.Type.screen_view,
                        "contact_us", "feedback", "view", null)
            }
        }
    }

    fun observeViewModel() {
        binding.viewModel?.run {
            chatUrl.observe(viewLifecycleOwner) { openLink(it) }
            supportPhone.observe(viewLifecycleOwner) { dialNumber(it) }
            fraudPhone.observe(viewLifecycleOwner) { dialNumber(it) }
            emergencyPhone.observe(viewLifecycleOwner) { dialNumber(it) }
            whatsAppNumber.observe(viewLifecycleOwner) { openLink(it) }
        }
    }

    /**
     * The string is parsed unchanged, so it must already carry its scheme, such as https; if no
     * installed app handles the URI, nothing opens.
     */
    fun openLink(link: String) {
        val help = Intent(Intent.ACTION_VIEW)
        help.data = Uri.parse(link)

        if (help.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(help)
        }
    }

    fun dialNumber(phoneNumber: String) {
        // trim() removes whitespace at both ends only, so " 112 " becomes tel:112. requireActivity
        // needs the fragment to be attached when the event arrives.
        val fixedPhoneNumber = "tel:${phoneNumber.trim()}"
        val dialer = Intent(Intent.ACTION_DIAL)
        dialer.data = Uri.parse(fixedPhoneNumber)

        if (dialer.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(dialer)
        }
    }

    companion object
}
