/*
 * Shows a vehicle's recalls in a list, or an empty view when there are none. newInstance stores
 * the vehicle id in the arguments. onCreateView builds a RecallsViewModel from that id and sets it
 * on the binding. onActivityCreated then observes uiModel1 and binds a SnackbarPresenter. Each
 * model toggles the list and the empty view, then either updates the existing adapter or creates
 * one.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.earnix.android.drive_it.R
import unnamed.RecallsViewModel.RecallsUiModel
import unnamed.RecallsViewModel.RecallsViewModelFactory

class VehicleRecallsFragment :
    BindingFragment<FragmentVehicleRecallsBinding>() {

    override val layoutId: Int
        get() = R.layout.fragment_vehicle_recalls

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Drops any adapter left from an earlier view, so the first non-empty model builds a new
        // one attached to this view's RecyclerView.
        adapter = null
        val view = super.onCreateView(
            inflater,
            container,
            savedInstanceState
        )

        // With no vehicle id argument, no view model is set, and observeViewModel then observes
        // nothing, because binding.viewModel stays null.
        arguments?.getString(vehicleIdKey)?.let { vehicleId ->
            binding.viewModel =
                ViewModelProvider(
                    this,
                    RecallsViewModelFactory(vehicleId)
                ).get(
                    RecallsViewModel::class.java
                )
        }


        return view
    }

    private lateinit var mProgressDialogHelper: SnackbarPresenter

    private fun observeViewModel() {
        mProgressDialogHelper = SnackbarPresenter(requireActivity())

        with(binding.viewModel) {
            this?.run {
                // Observing with viewLifecycleOwner stops updates once the view is destroyed.
                this.uiModel1.observe( viewLifecycleOwner, this@VehicleRecallsFragment::handleState )

                mProgressDialogHelper.bindSecondary(
                    this,
                    viewLifecycleOwner,
                    binding.root
                )
            }
        }
    }

    private var adapter: RecallsAdapter? = null

    private fun handleState(data: RecallsUiModel) {
        showRecalls(data)
    }

    private fun showRecalls(
        uiModel: RecallsUiModel
    ) {
        binding.recyclerViewVehicleRecalls.setVisible(
            !uiModel.emptyViewVisibility)

        binding.vehicleRecallsNoRecalls.setVisible(
            uiModel.emptyViewVisibility)

        // An empty model only changes visibility, so the adapter keeps its old items.
        if ( !uiModel.emptyViewVisibility ) {
            adapter?.apply {
                this.updateRecalls(uiModel.recalls)
            } ?: run {
                // The action listener comes from the view model and is null when none was set.
                adapter = RecallsAdapter(
                    uiModel.recalls,
                    binding.viewModel?.actionListener
                )
                with( binding.recyclerViewVehicleRecalls ) {
                    // Qualified because a plain adapter inside with would name the RecyclerView's
                    // own property.
                    adapter = this@VehicleRecallsFragment.adapter
                    layoutManager = LinearLayoutManager( context )
                }
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs after onCreateView, so the binding and view model already exist when observation
        // starts.
        observeViewModel()
        super.onActivityCreated(savedInstanceState)
    }

    companion object Factory {
        /**
         * The argument key that newInstance writes and onCreateView reads.
         */
        private const val vehicleIdKey = "VEHICLE_ID"

        fun newInstance(vehicleId: String) = VehicleRecallsFragment().apply {
                arguments = Bundle().apply {
                    this.putString(vehicleIdKey, vehicleId)
                }
            }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, so a re-created fragment reports the screen again.
        trackScreen(
            "vehicle_recall",
            "digital_glovebox"
        )
    }
}
