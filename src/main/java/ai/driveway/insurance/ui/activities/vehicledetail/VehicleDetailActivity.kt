/*
 * Vehicle detail screen that shows a tabbed pager of glovebox pages for the vehicle id passed in
 * the launching intent. When the session is ready, the toolbar also shows an info icon, and
 * tapping it opens an explanation popup whose email subject is built from the first stored
 * vehicle's name.
 */
package ai.driveway.insurance.ui.activities.vehicledetail

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.ActionBar

import com.earnix.android.drive_it.R

import unnamed.BindingActivity
import unnamed.DigitalGloveboxPagerAdapter
import unnamed.ExplanationPopup
import unnamed.HomeTabsBinding
import unnamed.ContextWrapperProvider
import unnamed.ServiceRegistry

class VehicleDetailActivity : BindingActivity<HomeTabsBinding>() {

    override fun getLayoutId(): Int =
        R.layout.activity_vehicle_detail

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextWrapperProvider.get().wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra yields an empty id, which is still passed to the adapter.
        val vehicleId = intent.getStringExtra(EXTRA_VEHICLE_ID) ?: ""
        val pagerAdapter = DigitalGloveboxPagerAdapter(supportFragmentManager, this, vehicleId)
        binding.viewPager.adapter = pagerAdapter
        // Keeps up to three pages on each side of the current one alive, so pages are not rebuilt
        // on each swipe.
        binding.viewPager.offscreenPageLimit = 3

        // The tabs take their labels and selection from the pager's adapter.
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        setupToolbar()
    }

    override fun onBackPressed() {
        // When backEnabled is set, default back handling runs, which can pop the fragment back
        // stack first; otherwise the activity closes at once.
        if (backEnabled.get()) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up closes the activity directly instead of going through onBackPressed.
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setupToolbar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setTitle(R.string.digital_glovebox_screen_title)

            if (ServiceRegistry.instance.session.isReady) {
                addInfoAction(actionBar)
            }
        }
    }

    private fun addInfoAction(actionBar: ActionBar) {
        val icon = ImageView(this)
        icon.setImageResource(R.drawable.info)
        // SRC_IN keeps the icon's shape but paints it solid white.
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

        val params = ActionBar.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // END gravity places the custom view at the trailing edge of the action bar.
        params.gravity = Gravity.END

        actionBar.setCustomView(icon, params)
        // Without this flag the custom view set above would not be displayed.
        actionBar.setDisplayShowCustomEnabled(true)

        icon.setOnClickListener(View.OnClickListener { v -> onVehicleInfoClicked(v) })
    }

    private fun onVehicleInfoClicked(view: View) {
        val vehicles = ServiceRegistry.instance.vehiclesStore.getLatestItems()
        // A null or empty list makes the tap do nothing. Otherwise only the first vehicle is used,
        // e.g. a display name "Civic" gives "Civic " followed by the subject string.
        if (!vehicles.isNullOrEmpty()) {
            val title = getString(R.string.vehicles_screen_explanation_popup_title)
            val text = getString(R.string.vehicles_screen_explanation_popup_text)
            val subject =
                vehicles[0].displayName + " " + getString(R.string.vehicles_screen_vehicle_info_email_subject)
            showExplanationPopup(title, text, subject)
        }
    }

    private fun showExplanationPopup(title: String, text: String, subject: String) {
        // The pager is passed to the popup as its view, and the title and content are set before
        // setupView runs.
        val popup = ExplanationPopup(this, binding.viewPager)
        popup.setTitle(title)
        popup.setContent(text, subject)
        popup.setupView()
        popup.isCancelable = true
        popup.show()
    }

    companion object {
        /**
         * Intent extra key for the vehicle id read in onCreate.
         */
        val EXTRA_VEHICLE_ID = "ai.driveway.insurance.ui.activities.vehicledetail.VEHICLE_ID"
    }
}
