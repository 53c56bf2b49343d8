/*
 * Shows the onboarding welcome screen from fragment_get_started and records it as screen welcome
 * of onboarding.
 */
package unnamed

import android.os.Bundle
import android.view.View
import com.earnix.android.drive_it.R
import com.pririvia.bestdriver.ui.screen.activities.OBActivity

/**
 * Welcome screen of onboarding (state 0); its button leads to the phone sign-in step.
 */
class GetStartedFragment : BindingFragment<FragmentGetStartedBinding>() {

    override val layoutId: Int
        get() = R.layout.fragment_get_started

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen("welcome", "onboarding")
        // A tap logs the get_started_tapped action, then asks the host to move to the LOGIN step.
        // In any host other than OBActivity the tap is only logged.
        binding.buttonGetStarted.setOnClickListener {
            ServiceRegistry.analyticsService.logEvent(AnalyticsEvent.Type.user_action, "welcome", "onboarding", "tap", "get_started_tapped")
            (activity as? OBActivity)?.postModelEvent(OBActivity.Step.LOGIN, null)
        }
    }
}
