/*
 * Shows the home tab's alerts in a horizontal pager. Once the view exists, the fragment observes
 * the alerts LiveData of its AlertsViewModel and builds a new pager adapter on every emission. The
 * click listener handed to each adapter comes from the activity's MainActivityViewModel and is
 * fetched in onAttach, so it is already present when alerts arrive. Pending model requests are
 * cancelled when the view is destroyed and after any activity result.
 */
package ai.driveway.insurance.ui.tabs.home.alerts

import ai.driveway.insurance.ui.activities.main.MainActivityViewModel
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.earnix.android.drive_it.R
import unnamed.Alert
import unnamed.AlertsPagerAdapter
import unnamed.AlertsViewModel
import unnamed.BaseActivity
import unnamed.AlertListAdapter
import unnamed.BindingFragment
import unnamed.ModuleDefinition
import unnamed.PagerBinding

class HomeAlertsFragment : BindingFragment<PagerBinding>() {
    private lateinit var model: AlertsViewModel
    private var pageChangeListener: AlertListAdapter.OnAlertClickListener? = null

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?,
                             savedInstanceState: Bundle?): android.view.View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        model = ModuleDefinition(this).get(AlertsViewModel::class.java)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        model.cancelRequests()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeAlerts()
    }

    private fun bindAlerts(alerts: List<Alert>) {
        // An empty list hides the pager, but an adapter is still built and set below.
        binding.viewPager.setVisibility(if (alerts.isEmpty()) View.GONE else View.VISIBLE)
        val adapter = AlertsPagerAdapter(activity, alerts)
        pageChangeListener?.let { adapter.setListener(it) }
        // A negative margin lets neighbouring pages overlap by one and a half horizontal margins.
        binding.viewPager.setPageMargin(getHorizontalMargin() * -1)
        binding.viewPager.setAdapter(adapter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        model.cancelRequests()
    }

    override fun onAttach(activity: android.app.Activity) {
        super.onAttach(activity)
        // The host must be a BaseActivity; the cast throws otherwise.
        pageChangeListener = ModuleDefinition(activity as BaseActivity)
            .get(MainActivityViewModel::class.java).dialogCallback
    }

    override val layoutId: Int
        get() = R.layout.fragment_home_alerts

    // One and a half horizontal margins
    private fun getHorizontalMargin(): Int {
        val margin = resources.getDimension(R.dimen.margin_horizontal)
        // For example, a 16px margin gives 16 + 8 = 24, truncated to an Int.
        return (margin + margin / 2).toInt()
    }

    private fun observeAlerts() {
        // Tied to the view lifecycle, so the observer stops at onDestroyView and is added again on
        // the next onViewCreated.
        model.getAlerts().observe(viewLifecycleOwner, { onAlertsChanged(it) })
    }

    private fun onAlertsChanged(alerts: List<Alert>) {
        bindAlerts(alerts)
    }
}
