/*
 * Lists service items for one vehicle, whose id comes from the fragment arguments set by
 * newInstance. onCreateView builds the view model for that id. setupProgressDialog, run from
 * onActivityCreated, observes the view model's UI state and binds the snackbar presenter to it.
 * Each state either shows the empty view or fills the recycler through renderMaintenances.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.earnix.android.drive_it.R

class VehicleMaintenancesFragment : BindingFragment<VehicleMaintenancesBinding>() {
    companion object Factory {
        /**
         * Key shared by newInstance and onCreateView; the two must stay equal.
         */
        val vehicleIdArgKey = "VEHICLE_ID"

        fun newInstance(vehicleId: String): VehicleMaintenancesFragment {
            return VehicleMaintenancesFragment().apply {
                arguments = Bundle().apply {
                    putString(vehicleIdArgKey, vehicleId)
                }
            }
        }
    }

    private lateinit var adapter: VehicleMaintenanceAdapter

    private lateinit var progressDialogMangingHelper: SnackbarPresenter

    override val layoutId: Int
        get() = R.layout.fragment_vehicle_maintenances

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackScreen("vehicle_service", "digital_glovebox")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Without this argument no view model is set, so setupProgressDialog observes nothing
        // later.
        arguments?.getString(vehicleIdArgKey)?.let {
            val viewModelFactory = VehicleMaintenancesViewModel.Factory(it)
            binding.setViewModel(ModuleDefinition(this, viewModelFactory).get(VehicleMaintenancesViewModel::class.java))
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs before super and after onCreateView, so the binding and its view model already
        // exist and viewLifecycleOwner is available.
        setupProgressDialog()
        super.onActivityCreated(savedInstanceState)
    }

    private fun setupProgressDialog() {
        progressDialogMangingHelper = SnackbarPresenter(requireActivity())
        binding.viewModel?.let {
            it.maintenanceUiState.observe(viewLifecycleOwner) { data -> renderMaintenances(data) }
            progressDialogMangingHelper.bindSecondary(it, viewLifecycleOwner, binding.root)
        }
    }

    private fun renderMaintenances(uiModel: VehicleMaintenancesViewModel.VehicleMaintenanceUiModel) {
        // The list and the empty view are always opposite: emptyViewVisibility true hides the list
        // and shows the empty view.
        binding.recyclerViewVehicleMaintenances.setVisible(!uiModel.emptyViewVisibility)
        binding.vehicleMaintenancesNoMaintenances.setVisible(uiModel.emptyViewVisibility)
        if (!uiModel.emptyViewVisibility) {
            // The adapter is built once per view, from the first non-empty model. Later models only swap
            // its services, so the layout manager and the initial scroll are applied once per view.
            if (::adapter.isInitialized && binding.recyclerViewVehicleMaintenances.adapter === adapter) {
                adapter.updateServices(services = uiModel.maintenances)
            } else {
                this.adapter = VehicleMaintenanceAdapter(context, binding.viewModel?.compoundButtonListener, uiModel.maintenances)
                binding.recyclerViewVehicleMaintenances.adapter = this.adapter
                val linearLayoutManager = LinearLayoutManager(context)
                binding.recyclerViewVehicleMaintenances.layoutManager = linearLayoutManager
                // Puts the item at scrollToMainteanceIndex at the top with no offset, so index 3
                // opens with the fourth item first.
                linearLayoutManager.scrollToPositionWithOffset(uiModel.scrollToMainteanceIndex, 0)
            }
        }
    }
}
