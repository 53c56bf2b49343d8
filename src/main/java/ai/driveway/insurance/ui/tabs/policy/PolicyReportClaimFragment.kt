/*
 * Offers two claim actions, a call button and a web-form button, each with its top icon tinted in
 * the primary color. onCreateView puts a ContactInfoViewModel into the binding. onViewCreated
 * tints the icons and subscribes to the phone-number and account-info LiveData. Each emitted value
 * records an analytics tap and then starts a dial or view intent, but only when the fragment is
 * attached and some app can handle it.
 */
package ai.driveway.insurance.ui.tabs.policy

import androidx.core.graphics.drawable.DrawableCompat

import androidx.core.content.ContextCompat

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R
import unnamed.AnalyticsEvent
import unnamed.BindingFragment
import unnamed.ContactInfoViewModel
import unnamed.FragmentPolicyReportClaimBinding
import unnamed.ServiceRegistry
import unnamed.ModuleDefinition

/**
 * Provide a way to report claims by providing phone number and opening a web link
 */
class PolicyReportClaimFragment : BindingFragment<FragmentPolicyReportClaimBinding>() {

    override val layoutId: Int
        get() = R.layout.fragment_policy_report_claim

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val viewModel = ModuleDefinition(this).get(ContactInfoViewModel::class.java)
        binding.viewModel = viewModel
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tintButtonIcons()
        observeViewModel()
    }

    /** Tints the two buttons' top icons with the primary color; needs the binding (view created). */
    private fun tintButtonIcons() {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            // Tint the buttons' top drawables with the primary color
            val reportClaim = binding.reportClaimCall
            val drawables = reportClaim.compoundDrawables
            // compoundDrawables is ordered left, top, right, bottom, so index 1 is the top icon; a
            // button without a top icon is left untouched.
            if (drawables.size != 0 && drawables[1] != null) {
                val drawableTop = tintDrawable(drawables[1], ContextCompat.getColor(fragmentActivity, R.color.colorPrimary))
                // Only the tinted top drawable is set back, so any left, right or bottom drawable
                // on the button is cleared.
                reportClaim.setCompoundDrawables(null, drawableTop, null, null)
                reportClaim.postInvalidate()
            }

            val claimsWeb = binding.reportClaimWeb
            val compoundDrawables = claimsWeb.compoundDrawables
            // Same steps as for the call button, applied to the web-form button's top icon.
            if (compoundDrawables.size != 0 && compoundDrawables[1] != null) {
                val drawableTop =
                    tintDrawable(compoundDrawables[1], ContextCompat.getColor(fragmentActivity, R.color.colorPrimary))
                claimsWeb.setCompoundDrawables(null, drawableTop, null, null)
                claimsWeb.postInvalidate()
            }
        }
    }

    /**
     * DrawableCompat.wrap returns a drawable that accepts setTint on every API level; callers must
     * display the returned wrapper, not the argument, to see the tint.
     */
    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrappedDrawable, color)
        return wrappedDrawable
    }

    fun observeViewModel() {
        binding.viewModel?.run {
            // The account-info value is used directly as the claim form URL.
            getPhoneNumber().observe(viewLifecycleOwner) { dialClaims(it) }
            getAccountInfo().observe(viewLifecycleOwner) { openClaimForm(it) }
        }
    }

    fun dialClaims(phoneNumber: String) {
        ServiceRegistry.analyticsService
            .track(AnalyticsEvent.Type.user_action,
                "policy_details", "insurance", "tap", "call_claims_tapped")

        // The tap is logged before this check, so it is counted even when the fragment is detached
        // and the method returns here.
        val activity = activity ?: return

        // trim() drops surrounding whitespace only, so " 800 123 " becomes tel:800 123.
        val fixedPhoneNumber = "tel:${phoneNumber.trim()}"
        val dialer = Intent(Intent.ACTION_DIAL)
        dialer.data = Uri.parse(fixedPhoneNumber)

        if (dialer.resolveActivity(activity.packageManager) != null) {
            startActivity(dialer)
        }
    }

    fun openClaimForm(url: String) {
        ServiceRegistry.analyticsService
            .track(AnalyticsEvent.Type.user_action,
                "policy_details", "insurance", "tap", "file_claim_tapped")

        // As in dialClaims, the analytics event is sent before this attach check.
        val activity = activity ?: return

        val openUrlIntent = Intent(Intent.ACTION_VIEW)
        openUrlIntent.data = Uri.parse(url)

        if (openUrlIntent.resolveActivity(activity.packageManager) != null) {
            startActivity(openUrlIntent)
        }
    }

    companion object
}
