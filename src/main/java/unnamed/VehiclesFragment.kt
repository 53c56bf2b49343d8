/*
 * Shows the vehicle list from a ListViewModel in a RecyclerView, logs analytics when the screen is
 * shown, and opens the detail activity for a selected vehicle. onViewCreated creates the view
 * model, builds the adapter from its click listener, then calls observeViewModel; that order
 * matters because the list observer uses the lateinit adapter. The view model is released in
 * onDestroyView.
 */
package unnamed

import ai.driveway.insurance.ui.activities.vehicledetail.VehicleDetailActivity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager

class VehiclesFragment : BindingFragment<BaseListBinding>() {
	companion object {
		@JvmField
		val TAG: String = VehiclesFragment::class.java.simpleName
	}

	private lateinit var adapter: VehicleListAdapter

	override val layoutId: Int
		get() = com.earnix.android.drive_it.R.layout.fragment_vehicles

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Starting with the menu hidden means no screen view is logged at creation; one is logged
		// only once setMenuVisibility(true) arrives or a resume happens while visible.
		setMenuVisibility(false)
		super.onCreateView(inflater, container, savedInstanceState)
		binding.setLifecycleOwner(this)
		return binding.root
	}

	override fun onResume() {
		super.onResume()

		// A fragment resumed while its menu is hidden logs nothing here.
		if (isMenuVisible) {
			trackScreenView()
		}
	}

	override fun onDestroyView() {
		binding.viewModel?.release()
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding.viewModel = ModuleDefinition(this).get(ListViewModel::class.java)

		// RecyclerView
		binding.viewModel?.let { listVm ->
			adapter =
				VehicleListAdapter(listVm.clickListener)

			binding.recyclerView.adapter = adapter
		}

		binding.recyclerView.layoutManager = LinearLayoutManager(context)

		observeViewModel()
	}

	override fun setMenuVisibility(visible: Boolean) {
		super.setMenuVisibility(visible)

		if (visible) {
			trackScreenView()
		}
	}

	fun trackScreenView() {
		ServiceRegistry.instance.analyticsService.logEvent(
			type = AnalyticsEvent.Type.screen_view,
			category = "vehicles",
			action = "digital_glovebox",
			label = "view",
			event = null
		)
	}

	fun openVehicleDetail(vehicleId: String) {
		ServiceRegistry.instance.analyticsService.logEvent(
			type = AnalyticsEvent.Type.user_action,
			category = "vehicles",
			action = "digital_glovebox",
			label = "tap",
			event = "car_detail_tapped"
		)

		val i = Intent(context, VehicleDetailActivity::class.java)
		i.putExtra(VehicleDetailActivity.EXTRA_VEHICLE_ID, vehicleId)
		startActivity(i)
	}

	fun setEmptyVisible(visible: Boolean) {
		if (visible) {
			binding.container.visibility = View.VISIBLE
		} else {
			// INVISIBLE hides the container but keeps its layout space, unlike GONE.
			binding.container.visibility = View.INVISIBLE
		}
	}

	fun observeViewModel() {
		binding.viewModel?.let { listVm ->
			listVm.vehicles.observe(viewLifecycleOwner) { items ->
				adapter.setVehicles(items)
			}
			// Each emitted id logs a tap event and starts a new detail activity.
			listVm.selectedVehicleId.observe(viewLifecycleOwner) { id ->
				openVehicleDetail(id)
			}
			listVm.emptyState.observe(viewLifecycleOwner) { isEmpty -> setEmptyVisible(isEmpty) }
		}
	}
}
