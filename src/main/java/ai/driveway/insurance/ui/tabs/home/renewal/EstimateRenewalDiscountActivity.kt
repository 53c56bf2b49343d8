/*
 * Hosts the estimated renewal discount screen. onCreate logs a screen view, attaches an
 * EstimateRenewalDiscountViewModel to the binding, configures the action bar and then observes the
 * model's status LiveData. Each emitted value is treated as a learn-more URL: it is logged as a
 * tap and opened in a SimpleWebViewActivity titled with the FAQ screen title.
 */
package ai.driveway.insurance.ui.tabs.home.renewal

import ai.driveway.insurance.ui.activities.simplewebview.SimpleWebViewActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.earnix.android.drive_it.R
import unnamed.ActivityEstimateRenewalDiscountBinding
import unnamed.AnalyticsEvent
import unnamed.BindingActivity
import unnamed.ContextWrapperProvider
import unnamed.EstimateRenewalDiscountViewModel
import unnamed.ModuleDefinition
import unnamed.ServiceRegistry

class EstimateRenewalDiscountActivity : BindingActivity<ActivityEstimateRenewalDiscountBinding>() {
    override fun getLayoutId(): Int = R.layout.activity_estimate_renewal_discount

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackScreen("estimated_discount", "estimated_discount")
        // Must be set before observeLearnMoreUrl, which reads binding.viewModel and registers
        // nothing when it is null.
        binding.viewModel = ModuleDefinition(this).get(EstimateRenewalDiscountViewModel::class.java)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.estimated_discount_screen_title)
        }
        observeLearnMoreUrl()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) {
            // The up arrow behaves like the back button.
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    override fun attachBaseContext(base: Context) {
        // Each base context is wrapped by ContextWrapperProvider before the activity uses it.
        super.attachBaseContext(ContextWrapperProvider.getInstance().wrap(base))
    }

    private fun observeLearnMoreUrl() {
        binding.viewModel?.run {
            status.observe(this@EstimateRenewalDiscountActivity, { onLearnMoreClicked(it) })
        }
    }

    private fun onLearnMoreClicked(url: String) {
        ServiceRegistry.instance.analyticsService.logEvent(
            AnalyticsEvent.Type.user_action,
            "estimated_discount",
            "estimated_discount",
            "tap",
            "learn_more_tapped"
        )
        openFaqWebView(getString(R.string.faq_screen_title), url)
    }

    private fun openFaqWebView(title: String, url: String) {
        Intent(this, SimpleWebViewActivity::class.java).apply {
            putExtra("ai.driveway.insurance.ui.activities.simplewebview.TITLE", title)
            putExtra("ai.driveway.insurance.ui.activities.simplewebview.URL", url)
            // The screen and cat extras label the opened page as faq and info.
            putExtra("screen", "faq")
            putExtra("cat", "info")
        }.also { startActivity(it) }
    }
}
