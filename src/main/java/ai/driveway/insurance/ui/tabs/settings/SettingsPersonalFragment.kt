/*
 * Shows the driver's first name, last name, email and cell number on a settings card, taken from a
 * driver view model attached in onCreateView and observed in onViewCreated. The latest driver
 * value is kept in a field, so the info icon's click handler acts only once driver data has
 * arrived. A tap builds an explanation popup whose email link text starts with the first stored
 * vehicle's display name, and with no vehicles the tap does nothing. A primary flag decides
 * whether the icon is shown.
 */
package ai.driveway.insurance.ui.tabs.settings

import unnamed.ServiceRegistry
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R
import unnamed.BasePermissionBinding
import unnamed.BindingFragment
import unnamed.DriverViewModel
import unnamed.ExplanationPopup
import unnamed.ModuleDefinition
import unnamed.DriverData

/**
 * SettingsPersonalFragment
 *
 * Shows the user's personal information within the Settings page.
 * An info icon on the card opens a popup explaining the personal information.
 */
class SettingsPersonalFragment : BindingFragment<BasePermissionBinding>() {

    companion object

    /**
     * Null until the driver observer first fires; while it is null, info icon taps are ignored.
     */
    private var personalInfo: DriverData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Initialize ViewModel
        val definition = ModuleDefinition(this)
        binding.viewModel = definition.get(DriverViewModel::class.java)


        return view
    }

    override fun onDestroyView() {
        // Runs on the view model before the base class tears down the view, while binding is still
        // reachable.
        binding.viewModel?.onBind()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel(binding.viewModel)
    }

    override val layoutId: Int
        get() = R.layout.fragment_settings_personal

    /**
     * Sets up the info icon click listener to show a popup explaining
     * the personal information.
     */
    private fun setupInfoIconClick() {
        binding.cardViewHint.setOnInfoIconClickListener {
            personalInfo?.let {
                val vehicles = ServiceRegistry.vehiclesStore.getLatestItems()
                // Guards against a null or empty list so that vehicles[0] below cannot throw.
                if (vehicles != null && vehicles.isNotEmpty()) {
                    val dialog = ExplanationPopup(activity, requireView())
                    dialog.setTitle(resources.getString(R.string.settings_screen_personal_info_explanation_popup_title))

                    val message = getString(R.string.settings_screen_personal_info_explanation_popup_text)
                    // For example, a first vehicle named My Car yields My Car, a space, then the
                    // localized subject text.
                    val emailLink = vehicles[0].displayName + " " + resources.getString(R.string.settings_screen_personal_info_email_subject)
                    dialog.setText(message, emailLink)

                    dialog.build()
                    dialog.isCancelable = true
                    dialog.show()
                }
            }
        }
    }

    private fun observeViewModel(viewModel: DriverViewModel?) {
        viewModel?.notesVisible?.observe(viewLifecycleOwner) { visible ->
            val visibility = if (visible) View.VISIBLE else View.GONE
            binding.containerLayout.visibility = visibility
            binding.divider.visibility = visibility
        }

        viewModel?.driver?.observe(viewLifecycleOwner) { personalInfo ->
            binding.descriptionText.setText(personalInfo.firstName)
            binding.explanationText.setText(personalInfo.lastName)
            binding.hintTitle.setText(personalInfo.email)
            binding.popupText.setText(personalInfo.cellNumber)

            // Stored after the views are filled, so the info icon handler uses the same driver the
            // card shows.
            this.personalInfo = personalInfo
        }

        viewModel?.primaryFlag?.observe(viewLifecycleOwner) { primary ->
            binding.cardViewHint.setShowInfoIcon(primary)
        }

        // The listener reads personalInfo at click time, so registering it here works even before
        // any driver value has been observed.
        setupInfoIconClick()

    }

}
