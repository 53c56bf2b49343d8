package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R

/**
 * Home screen fragment. Shows discount card, score card,
 * qualifying trips and other status sections.
 */
class HomeFragment : BindingFragment<FragmentHomeBinding>() {

    override val layoutId: Int
        get() = R.layout.fragment_home

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The view model comes from ge3 scoped to this fragment and is bound before the view is
        // returned, so later callbacks can read it.
        binding.setViewModel(ge3(this).a(DiscountViewModel::class.java))
        return view
    }

    override fun U1() {
        super.U1()
        // The UI model reloads on every U1 call, but the view is logged only when W2() is true.
        val viewModel = binding.getViewModel()
        viewModel?.loadUiModel()
        if (W2()) {
            trackHomeView()
            ScreenUtils.onScreenShown(this)
        }
    }

    override fun X2() {
        val viewModel = binding.getViewModel()
        viewModel?.onBind()
        super.X2()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        observeState()
    }

    /**
     * Logs the home view again each time Y2 is called with true.
     */
    override fun Y2(z: Boolean) {
        super.Y2(z)
        if (z) {
            trackHomeView()
        }
    }

    private fun observeState() {
        // The observer is tied to g1(), and each new state reapplies every section.
        binding.getViewModel()?.getUiModelLiveData().h(g1()) { state ->
            updateSections(this, state)
        }
    }

    private fun trackHomeView() {
        ServiceRegistry.instance.analyticsService.logEvent(
            AnalyticsEvent.Type.screen_view,
            "home",
            "discount",
            "view",
            null
        )
    }

    override fun z1(bundle: Bundle?) {
        super.z1(bundle)
    }

    companion object {
        /**
         * A child fragment is created only when its container changes to VISIBLE, so repeated
         * states with the same flag leave the existing child alone. Hiding only sets GONE, and
         * showing the section again later creates another new child. A container that starts
         * VISIBLE in the layout never gets a child. The flags are independent, so several sections
         * can show at once, e.g. showDiscount and showDiscountWithScores together.
         */
        private fun updateSections(fragment: HomeFragment, state: HomeUiModel) {
            if (state.showLeadersBoard) {
                if (fragment.binding.content.leadersBoardContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.leadersBoardContainer.visibility = View.VISIBLE
                    fragment.A0().o().r(R.id.leaders_board_container, HomeDistractionFragment()).j()
                }
            } else fragment.binding.content.leadersBoardContainer.visibility = View.GONE

            if (state.showDiscount) {
                if (fragment.binding.content.discountContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.discountContainer.visibility = View.VISIBLE
                    fragment.A0().o().r(R.id.discount_container, NewHomeDiscountFragment()).j()
                }
            } else fragment.binding.content.discountContainer.visibility = View.GONE

            if (state.showScore) {
                if (fragment.binding.content.scoreContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.scoreContainer.visibility = View.VISIBLE
                    fragment.A0().o().r(R.id.score_container, ScoreCardFragment()).j()
                }
            } else fragment.binding.content.scoreContainer.visibility = View.GONE

            if (state.showDiscountWithScores) {
                if (fragment.binding.content.discountWithScoresContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.discountWithScoresContainer.visibility = View.VISIBLE
                    fragment.A0().o().r(R.id.discount_with_scores_container, DiscountWithScoresFragment()).j()
                }
            } else fragment.binding.content.discountWithScoresContainer.visibility = View.GONE

            if (state.showQualify) {
                if (fragment.binding.content.qualifyingContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.qualifyingContainer.visibility = View.VISIBLE
                    fragment.A0().o().r(R.id.qualifying_container, QualifiedTripsFragment()).j()
                }
            } else fragment.binding.content.qualifyingContainer.visibility = View.GONE

            if (state.showRewards) {
                if (fragment.binding.content.rewardsContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.rewardsContainer.visibility = View.VISIBLE
                    fragment.A0().o().r(R.id.rewards_container, RewardsFragment()).j()
                }
            } else fragment.binding.content.rewardsContainer.visibility = View.GONE

            if (state.showTripsNeeded) {
                if (fragment.binding.content.moreTripsNeededContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.moreTripsNeededContainer.visibility = View.VISIBLE
                    fragment.A0().o().r(R.id.more_trips_needed_container, MoreTripsNeededFragment()).j()
                }
            } else fragment.binding.content.moreTripsNeededContainer.visibility = View.GONE

            if (state.showLastLocation) {
                if (fragment.binding.content.lastLocationContainer.visibility != View.VISIBLE) {
                    fragment.binding.content.lastLocationContainer.visibility = View.VISIBLE
                    fragment.A0().o().r(R.id.last_location_container, HomeLastLocationFragment()).j()
                }
            } else fragment.binding.content.lastLocationContainer.visibility = View.GONE
        }
    }
}
