/*
 * Hosts the home screen as eight optional sections, each a container that receives a child
 * fragment. The view model is bound in onCreateView, started in onStart and reloaded in onResume.
 * Its uiModel LiveData, observed from onViewCreated, feeds each state to updateSections, which
 * shows or hides every container. Screen views are logged on resume when the menu is visible, and
 * again whenever setMenuVisibility(true) is called.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.earnix.android.drive_it.R

/**
 * Home screen fragment. Shows discount card, score card,
 * qualifying trips and other status sections.
 */
class HomeFragment : BindingFragment<FragmentHomeBinding>() {

    /**
     * Passed to BindingFragment, which inflates this layout and provides the binding.
     */
    override val layoutId: Int
        get() = R.layout.fragment_home

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The view model comes from ViewModelProvider scoped to this fragment and is bound before the view is
        // returned, so later callbacks can read it.
        binding.setViewModel(ViewModelProvider(this).get(DiscountViewModel::class.java))
        return view
    }

    override fun onResume() {
        super.onResume()
        // The UI model reloads on every resume, but the view is logged only when the user sees it.
        val viewModel = binding.getViewModel()
        viewModel?.loadUiModel()
        if (isMenuVisible) {
            trackHomeView()
            ScreenEvents.onPageShown(this)
        }
    }

    /**
     * onBind runs before super.onStart, so the view model is prepared before the fragment reaches
     * the started state.
     */
    override fun onStart() {
        val viewModel = binding.getViewModel()
        viewModel?.onBind()
        super.onStart()
    }

    /**
     * Observation starts here because viewLifecycleOwner exists only once the view has been
     * created.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        observeState()
    }

    /**
     * Logs the home view again each time the page is made visible.
     */
    override fun setMenuVisibility(z: Boolean) {
        super.setMenuVisibility(z)
        if (z) {
            trackHomeView()
        }
    }

    private fun observeState() {
        // The observer is tied to the view's lifecycle, and each new state reapplies every section.
        binding.getViewModel()?.uiModel?.observe(viewLifecycleOwner) { state ->
            updateSections(this, state)
        }
    }

    /**
     * Logs a screen_view event for home with "discount" and "view" and no extra data.
     */
    private fun trackHomeView() {
        ServiceRegistry.instance.analyticsService.logEvent(
            AnalyticsEvent.Type.screen_view,
            "home",
            "discount",
            "view",
            null
        )
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    companion object {
        /**
         * Each section applies the same rule in order: a state flag shows the container and
         * attaches a new child fragment only if the container was not already visible; a false
         * flag sets it to GONE.
         */
        private fun updateSections(fragment: HomeFragment, state: HomeViewModel.HomeUiModel) {
            if (state.showLeadersBoard) {
                // This check keeps repeated identical states from recreating children. Example:
                // showLeadersBoard true adds HomeDistractionFragment; true again does nothing;
                // false hides it; true later replaces it with a new instance.
                if (fragment.binding.content.leadersBoardContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.leadersBoardContainer.visibility = View.VISIBLE
                    // commit is asynchronous, so the child appears after the current frame of
                    // work.
                    fragment.childFragmentManager.beginTransaction().replace(R.id.leaders_board_container, HomeDistractionFragment()).commit()
                }
            } else fragment.binding.content.leadersBoardContainer.visibility = View.GONE

            if (state.showDiscount) {
                if (fragment.binding.content.discountContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.discountContainer.visibility = View.VISIBLE
                    fragment.childFragmentManager.beginTransaction().replace(R.id.discount_container, NewHomeDiscountFragment()).commit()
                }
            } else fragment.binding.content.discountContainer.visibility = View.GONE

            if (state.showScore) {
                if (fragment.binding.content.scoreContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.scoreContainer.visibility = View.VISIBLE
                    fragment.childFragmentManager.beginTransaction().replace(R.id.score_container, ScoreCardFragment()).commit()
                }
            } else fragment.binding.content.scoreContainer.visibility = View.GONE

            // This flag is checked separately from showDiscount and showScore, so several discount
            // or score containers can be visible at once.
            if (state.showDiscountWithScores) {
                if (fragment.binding.content.discountWithScoresContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.discountWithScoresContainer.visibility = View.VISIBLE
                    fragment.childFragmentManager.beginTransaction().replace(R.id.discount_with_scores_container, DiscountWithScoresFragment()).commit()
                }
            } else fragment.binding.content.discountWithScoresContainer.visibility = View.GONE

            if (state.showQualify) {
                if (fragment.binding.content.qualifyingContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.qualifyingContainer.visibility = View.VISIBLE
                    fragment.childFragmentManager.beginTransaction().replace(R.id.qualifying_container, QualifiedTripsFragment()).commit()
                }
            } else fragment.binding.content.qualifyingContainer.visibility = View.GONE

            if (state.showRewards) {
                if (fragment.binding.content.rewardsContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.rewardsContainer.visibility = View.VISIBLE
                    fragment.childFragmentManager.beginTransaction().replace(R.id.rewards_container, RewardsFragment()).commit()
                }
            } else fragment.binding.content.rewardsContainer.visibility = View.GONE

            if (state.showTripsNeeded) {
                if (fragment.binding.content.moreTripsNeededContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.moreTripsNeededContainer.visibility = View.VISIBLE
                    fragment.childFragmentManager.beginTransaction().replace(R.id.more_trips_needed_container, MoreTripsNeededFragment()).commit()
                }
            } else fragment.binding.content.moreTripsNeededContainer.visibility = View.GONE

            // The last section follows the same rule; a section added here needs its own flag,
            // container and child fragment.
            if (state.showLastLocation) {
                if (fragment.binding.content.lastLocationContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.lastLocationContainer.visibility = View.VISIBLE
                    fragment.childFragmentManager.beginTransaction().replace(R.id.last_location_container, HomeLastLocationFragment()).commit()
                }
            } else fragment.binding.content.lastLocationContainer.visibility = View.GONE
        }
    }
}
