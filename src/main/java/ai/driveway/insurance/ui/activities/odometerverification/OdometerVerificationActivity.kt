/*
 * Shows the odometer verification screen: it records a screen view, sets the action bar title and
 * disables the action button while progress is shown.
 */
package ai.driveway.insurance.ui.activities.odometerverification

import android.os.Bundle
import com.earnix.android.drive_it.R
import androidx.appcompat.app.ActionBar
import unnamed.BaseVehicleActivity
import unnamed.ModuleDefinition
import unnamed.OdometerBinding
import unnamed.OdometerViewModel

public class OdometerVerificationActivity : BaseVehicleActivity<OdometerBinding, OdometerViewModel>() {
    override fun initViews() {
        // The view model is set on the binding first and then read back, so the activity and the
        // layout share one instance.
        binding.setViewModel(ModuleDefinition(this).get(OdometerViewModel::class.java))
        viewModel = binding.getViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        trackScreen("vehicle_mileage", "digital_glovebox")
        super.onCreate(savedInstanceState)
        val bar: ActionBar? = getSupportActionBar()
        if (bar != null) {
            bar.setTitle(getString(R.string.odometer_verification_screen_title))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_odometer_verification
    }

    override fun setProgressVisible(show: Boolean) {
        binding.actionButton.setEnabled(!show)
    }
}
