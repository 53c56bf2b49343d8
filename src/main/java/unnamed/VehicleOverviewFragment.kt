/*
 * Shows one vehicle's details for an id passed in the fragment arguments. onCreateView builds the
 * view model through its factory, and onActivityCreated sets a tinted placeholder image and
 * subscribes to the view model's streams. Each stream either binds data to the views, starts the
 * license plate or odometer activity, or navigates. Create the fragment with newInstance so the id
 * is present; without it the view model stays null and no observers are attached.
 */
package unnamed

import androidx.core.content.res.ResourcesCompat

import androidx.core.graphics.drawable.DrawableCompat

import androidx.core.content.ContextCompat

import ai.driveway.insurance.ui.activities.licenseplateupdate.LicensePlateUpdateActivity
import ai.driveway.insurance.ui.activities.odometerverification.OdometerVerificationActivity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.earnix.android.drive_it.R

class VehicleOverviewFragment : BindingFragment<VehicleOverviewBinding>() {

    private lateinit var imageLoadManager: DraweeImageController
    private lateinit var progressDialogMangingHelper: SnackbarPresenter

    override val layoutId: Int get() = R.layout.fragment_vehicle_overview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackScreen("vehicle_details", "digital_glovebox")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Rebuilt on each view creation because it holds the new binding's image view.
        imageLoadManager = DraweeImageController(binding.vehicleImage)
        // With no id argument the view model is never set, and observeViewModel then attaches
        // nothing.
        val vehicleId = arguments?.getString(ARG_VEHICLE_ID)
        if (vehicleId != null) {
            val factory = VehicleOverviewViewModel.Factory(vehicleId)
            binding.viewModel = ViewModelProvider(this, factory).get(VehicleOverviewViewModel::class.java)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The placeholder is set before observers attach, so it shows until bindVehicleData loads
        // the real image.
        applyPlaceholderImage()
        observeViewModel()
        super.onActivityCreated(savedInstanceState)
    }

    fun applyPlaceholderImage() {
        context?.let {
            // Nothing is set when there is no context or the drawable is null.
            val drawable = ResourcesCompat.getDrawable(it.resources, R.drawable.img_placeholder_car, it.theme)
            if (drawable != null) {
                val color = ContextCompat.getColor(it, R.color.icon_tint)
                val coloredPlaceholder = drawable
                DrawableCompat.setTint(coloredPlaceholder, color)
                DrawableCompat.setTintMode(coloredPlaceholder, PorterDuff.Mode.SRC_ATOP)
                binding.vehicleImage.hierarchy.setPlaceholderImage(coloredPlaceholder)
            }
        }
    }

    fun observeViewModel() {
        // Created on every call and bound to the view model below, with snackbars anchored to the
        // root view.
        progressDialogMangingHelper = SnackbarPresenter(requireActivity())
        binding.viewModel?.apply {
            // The view model follows the fragment lifecycle, while the LiveData observers use
            // viewLifecycleOwner and are removed when the view is destroyed.
            bindLifecycle(this@VehicleOverviewFragment.lifecycle)
            vehicleData().observe(viewLifecycleOwner, { bindVehicleData(it) })
            licensePlateRequests().observe(viewLifecycleOwner, { openLicensePlateUpdate(it) })
            odometerRequests().observe(viewLifecycleOwner, { openOdometerVerification(it) })
            // Each message event names a destination and arguments for the app navigator.
            messageEvents().observe(viewLifecycleOwner, { AppNavigator.navigator.navigate(it.destination(), this@VehicleOverviewFragment, it.args()) })
            progressDialogMangingHelper.bindSecondary(this, viewLifecycleOwner, anchorView = this@VehicleOverviewFragment.binding.root)
        }
    }

    /**
     * The id is sent under the same vehicle-id extra key the odometer screen uses.
     */
    fun openLicensePlateUpdate(licensePlateId: String) {
        val intent = Intent(context, LicensePlateUpdateActivity::class.java)
        intent.putExtra(BaseVehicleActivity.VEHICLE_ID_KEY, licensePlateId)
        startActivity(intent)
    }

    fun openOdometerVerification(vehicleId: String) {
        val intent = Intent(context, OdometerVerificationActivity::class.java)
        intent.putExtra(BaseVehicleActivity.VEHICLE_ID_KEY, vehicleId)
        startActivity(intent)
    }

    /**
     * Results go to the navigator too, so screens it started can report back here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppNavigator.navigator.handleActivityResult(this, requestCode, resultCode, data)
    }

    fun bindVehicleData(vehicleData: VehicleOverviewViewModel.VehicleData) {
        imageLoadManager.loadImage(vehicleData.imageUri)
        // The mileage wrapper, verify button and last-verified label appear or hide together; the
        // plate pencil follows its own flag.
        val isMileageVerifiable = vehicleData.mileage.isVerifiable()
        binding.vehicleMileageWrapper.setVisible(isMileageVerifiable)
        binding.verifyMileageBtn.setVisible(isMileageVerifiable)
        binding.digitalGloveboxVehicleLastVerifiedLabel.setVisible(isMileageVerifiable)
        binding.licensPlatePencil.setVisible(vehicleData.isPlateEditable)
    }

    companion object {
        private val ARG_VEHICLE_ID = "VEHICLE_ID"

        /**
         * Puts the id under ARG_VEHICLE_ID, which onCreateView reads to build the view model.
         */
        fun newInstance(vehicleId: String): VehicleOverviewFragment {
            return VehicleOverviewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_VEHICLE_ID, vehicleId)
                }
            }
        }
    }
}
