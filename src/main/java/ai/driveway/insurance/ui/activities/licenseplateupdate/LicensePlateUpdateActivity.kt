/*
 * Screen for editing a vehicle's license plate, with a GloveboxLicenseViewModel bound to the
 * layout. Its hooks supply the layout, bind the view model and tie progress to the save button.
 * onCreate records the screen, then constrains plate input and sets the title.
 */
package ai.driveway.insurance.ui.activities.licenseplateupdate

import android.os.Bundle
import android.text.InputFilter
import com.earnix.android.drive_it.R
import unnamed.ActivityLicensePlateEditBinding
import unnamed.BaseVehicleActivity
import unnamed.GloveboxLicenseViewModel
import unnamed.ModuleDefinition

class LicensePlateUpdateActivity : BaseVehicleActivity<ActivityLicensePlateEditBinding, GloveboxLicenseViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_license_plate_edit
    }

    override fun initViews() {
        binding.setViewModel(ModuleDefinition(this).get(GloveboxLicenseViewModel::class.java))
        // Reads the view model back from the binding, so the activity and layout share one
        // instance.
        viewModel = binding.getViewModel()
    }

    override fun setProgressVisible(visibility: Boolean) {
        // While progress shows, save stays disabled and cannot be pressed again.
        binding.saveButton.isEnabled = !visibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        trackScreen("vehicle_license", "digital_glovebox")
        super.onCreate(savedInstanceState)
        // enforce that the user enters the registration number in all caps, max 16 characters
        binding.licensePlateInput.filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(16))
        supportActionBar?.setTitle(getString(R.string.digital_glovebox_vehicle_license_plate_label))
    }
}
