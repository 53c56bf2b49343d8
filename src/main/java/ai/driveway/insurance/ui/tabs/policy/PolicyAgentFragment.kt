/*
 * Displays the agent avatar and turns view-model events into dialer and e-mail intents.
 * onCreateView lets the base class inflate, fetches an AgentViewModel through ModuleDefinition and
 * stores it in the binding. onViewCreated then subscribes to the avatar, call and e-mail LiveData
 * with the view lifecycle owner, so the observers stop when the view is destroyed. Each call or
 * e-mail event first records an analytics tap, then builds an intent and starts it only if some
 * activity can handle it.
 */
package ai.driveway.insurance.ui.tabs.policy

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R
import unnamed.AgentViewModel
import unnamed.AnalyticsEvent
import unnamed.BindingFragment
import unnamed.FragmentPolicyAgentBinding
import unnamed.ServiceRegistry
import unnamed.ModuleDefinition

/**
 * Shows the user's insurance agent: avatar, plus actions to call or e-mail the agent.
 */
class PolicyAgentFragment : BindingFragment<FragmentPolicyAgentBinding>() {

    override val layoutId: Int
        get() = R.layout.fragment_policy_agent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class call must come first because binding is read right after it, and the view
        // model is put into the binding before the view is returned.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val viewModel = ModuleDefinition(this).get(AgentViewModel::class.java)
        binding.viewModel = viewModel
        return view
    }

    override fun onDestroyView() {
        binding.viewModel?.onBind()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
    }

    fun observeViewModel() {
        binding.viewModel?.run {
            avatar.observe(viewLifecycleOwner) { driverSnapshot ->
                binding.agentAvatar.setAvatar(driverSnapshot)
            }

            callAgentEvent.observe(viewLifecycleOwner) { handleCallAgent(it) }
            emailAgentEvent.observe(viewLifecycleOwner) { handleEmailAgent(it) }
        }
    }

    fun handleCallAgent(agentPhone: String) {
        ServiceRegistry.analyticsService
            .track(AnalyticsEvent.Type.user_action,
                "policy_details", "insurance", "tap", "call_agent_tapped")

        // The predicate form of trim strips leading and trailing characters up to and including
        // space but keeps inner ones, so " 555 0100\n" becomes tel:555 0100.
        val phoneNumber = "tel:${agentPhone.trim { it <= ' ' }}"
        val dialer = Intent(Intent.ACTION_DIAL)
        dialer.data = Uri.parse(phoneNumber)

        // When the fragment is detached or no dialer app resolves the intent nothing opens, yet
        // the tap has already been tracked.
        if (context != null && dialer.resolveActivity(requireContext().packageManager) != null) {
            startActivity(dialer)
        }
    }

    fun handleEmailAgent(agentEmail: String) {
        ServiceRegistry.analyticsService
            .track(AnalyticsEvent.Type.user_action,
                "policy_details", "insurance", "tap", "email_agent_tapped")
        val agentAddresses = arrayOf(agentEmail)
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        // A bare mailto: URI with ACTION_SENDTO limits the match to e-mail apps; the recipient
        // travels separately in EXTRA_EMAIL as a one-element array.
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, agentAddresses)

        if (emailIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(emailIntent)
        }
    }

    companion object
}
