/*
 * Lists the policy's vehicles by inflating one row per vehicle into a container, and toggles a
 * loading overlay. A VehicleListViewModel is fetched and bound in onCreateView, and onViewCreated
 * subscribes to its vehicle list and visibility LiveData. Each new list fully replaces the rows
 * shown before.
 */
package ai.driveway.insurance.ui.tabs.policy

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.earnix.android.drive_it.R
import unnamed.BindingFragment
import unnamed.FragmentPolicyVehiclesBinding
import unnamed.VehicleData
import unnamed.VehicleListViewModel
import unnamed.VehicleType
import unnamed.ModuleDefinition

/**
 * List of the vehicles that belong to the policy
 *
 * Pulls vehicle information from the VehicleListViewModel which will provide all the
 * relevant data that is necessary.
 */
class PolicyVehiclesFragment : BindingFragment<FragmentPolicyVehiclesBinding>() {

    override val layoutId: Int
        get() = R.layout.fragment_policy_vehicles

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val viewModel = ModuleDefinition(this).get(VehicleListViewModel::class.java)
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

    /**
     * Each row hides the description and shows the VIN label with the vehicle's VIN; the inflater
     * comes from the activity's system service, so the fragment must be attached.
     */
    fun inflateVehicleView(vehicle: VehicleData, type: VehicleType?): View {
        val inflater =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val vehicleView = inflater.inflate(R.layout.view_policy_vehicle, null)
        val desc = vehicleView.findViewById<View>(R.id.vehicle_description)
        val vin = vehicleView.findViewById<View>(R.id.vin_label)

        desc.visibility = View.GONE
        vin.visibility = View.VISIBLE

        (vehicleView.findViewById<View>(R.id.vehicle_vin) as TextView).setText(vehicle.vin)

        return vehicleView
    }

    fun showVehicles(data: List<VehicleData>) {
        // Returns early without a view because binding belongs to the view. removeAllViews keeps a
        // second emission from duplicating rows, and an empty list leaves the container empty.
        if (view == null) return
        val layout = binding.policyInsuredVehicles
        layout.removeAllViews()

        for (vehicle in data) {
            layout.addView(inflateVehicleView(vehicle, null))
        }
    }

    fun observeViewModel() {
        binding.viewModel?.run {
            getVehicles().observe(viewLifecycleOwner) { showVehicles(it) }
            // The emitted value is assigned directly as a View visibility constant, such as
            // View.GONE.
            getVisibilityData().observe(viewLifecycleOwner) { binding.loadingOverlay.visibility = it }
        }
    }

    companion object
}
