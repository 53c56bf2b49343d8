/*
 * Shows the drivers the user can invite, using a view model whose live data the fragment observes
 * once the view exists. Selection and sent-invite events gather recipients from the adapter and
 * hand them to an invite intent. A skip, an empty recipient list or the return from that intent
 * routes through ScreenRouter and finishes the activity. The adapter is set in onViewCreated
 * before observation starts, because every observer that updates or reads the list uses it.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.earnix.android.drive_it.R

class InviteDriversFragment : BindingFragment<FragmentInviteFamilyBinding>() {
    companion object {
        var REQUEST_CODE = 1001
        private val TAG = InviteDriversFragment::class.java.simpleName
    }

    private lateinit var adapter: InviteDriversAdapter

    private var viewRestored = false

    override val layoutId: Int
        get() = R.layout.fragment_invite_family

    val currentUserId: String?
        get() = AccountSession.currentId()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        ServiceRegistry.analyticsService.trackEvent(AnalyticsEvent.Type.screen_view, "invite_drivers", "insurance", "view", null)
        binding.setViewModel(ModuleDefinition(this).get(InviteDriversViewModel::class.java))
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewModel?.let { adapter = InviteDriversAdapter(it.getInviteListener()) }
        binding.driversRecycler.adapter = adapter
        binding.driversRecycler.layoutManager = LinearLayoutManager(context)
        // Recorded before observing so that observeViewModel can tell a recreated view from a
        // fresh one.
        viewRestored = savedInstanceState != null
        observeViewModel()
    }

    /**
     * Joins the cellNumber of every driver who is neither the current user nor active, separated
     * by semicolons, so two such drivers give "a;b". With no such driver the flow finishes instead
     * of launching an intent.
     */
    private fun sendInvites() {
        var toEmails: String? = null
        for (dataToDisplay in adapter.drivers) {
            if (dataToDisplay.driverGuid != currentUserId && !dataToDisplay.isActive) {
                if (toEmails == null) {
                    toEmails = dataToDisplay.cellNumber
                } else {
                    toEmails = toEmails + ";" + dataToDisplay.cellNumber
                }
            }
        }
        if (toEmails.isNullOrEmpty()) {
            finishFlow()
        } else {
            val activity2 = activity
            if (activity2 != null) {
                // REQUEST_CODE is what onActivityResult matches to end the flow on return.
                DeepLinkHandler.launchInviteIntent(activity2, toEmails, REQUEST_CODE)
            }
        }
    }

    /**
     * Does nothing once the fragment is detached, since activity is then null.
     */
    private fun finishFlow() {
        val activity2 = activity
        if (activity2 != null) {
            ScreenRouter.navigateToScreen(activity2, 5)
            activity2.finish()
        }
    }

    private fun observeViewModel() {
        binding.viewModel?.let {
            it.getDrivers().observe(viewLifecycleOwner) { drivers -> adapter.updateDrivers(drivers) }
            it.getSkipped().observe(viewLifecycleOwner) { finishFlow() }
            it.getPhoneLink().observe(viewLifecycleOwner) { phoneLink ->
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse(phoneLink)
                // The dial intent is started only while an activity with a package manager is
                // attached.
                if (activity?.packageManager != null) {
                    activity?.startActivity(intent)
                }
            }
            // A selection change and a sent invite both rebuild the recipient list and send.
            // A value already stored before the view was recreated was handled then and is not sent again.
            var skipSelected = viewRestored && it.getSelectedEmails().value != null
            var skipSent = viewRestored && it.getInviteSent().value != null
            it.getSelectedEmails().observe(viewLifecycleOwner) { if (!skipSelected) sendInvites(); skipSelected = false }
            it.getInviteSent().observe(viewLifecycleOwner) { if (!skipSent) sendInvites(); skipSent = false }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for this request, including a cancel, ends the flow.
        if (requestCode == REQUEST_CODE) {
            finishFlow()
        }
    }
}
