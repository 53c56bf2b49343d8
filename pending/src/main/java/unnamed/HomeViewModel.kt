package unnamed

import androidx.lifecycle.LiveData

abstract class HomeViewModel : DisposableController() {

    val tripsRepository = ServiceRegistry.instance.dataLoader

    val mutableUiModel = yk1<HomeUiModel>()
    val uiModel: LiveData<HomeUiModel>
        get() = mutableUiModel

    /**
     * One instance is mutated and re-emitted each time, so any held reference sees later changes
     * too.
     */
    private var uiModelState = HomeUiModel()

    /**
     * This is false when the card is disabled, when any of the three lists is empty, or when the
     * session is inactive.
     */
    val isDiscountEligible: Boolean
        get() {

            val config = AppContainer.services().cardsModule().homeCards().contactCards().rewardsCard

            return (config.isEnabled
                    && !config.state().trips().isEmpty()
                    && !config.state().vehicles().isEmpty()
                    && !config.state().drivers().isEmpty()
                    && ServiceRegistry.instance.session.isActive
                    )
        }

    fun getUiModelState(): HomeUiModel {
        return uiModelState
    }

    fun loadUiModel() {

        val cards = AppContainer.services().cardsModule().homeCards().contactCards()

        // The score is always shown, and the leaderboard follows its card flag.
        uiModelState.showScore = true
        uiModelState.showLeadersBoard = cards.leaderboardCard.isEnabled

        // With the parking card on, nothing is emitted until the last-trip lookup returns.
        // Otherwise the model is emitted at once.
        if (cards.parkingLocationCard.isEnabled) {
            addDisposable(
                tripsRepository.lastTrip
                    .i(SchedulerProvider2.io())
                    .q(SchedulerProvider.mainThread())
                    .l { result -> updateLastTrip(result) })
        } else {

            uiModelState.showLastLocation = false
            mutableUiModel.o(uiModelState)
        }
    }

    private fun updateLastTrip(result: LastTripResult) {

        // The location shows only when a last trip exists.
        uiModelState.showLastLocation = result.trip != null
        mutableUiModel.o(uiModelState)
    }

    class HomeUiModel(

        var showLeadersBoard: Boolean = false,

        var showDiscount: Boolean = false,

        var showScore: Boolean = false,

        var showDiscountWithScores: Boolean = false,

        var showQualify: Boolean = false,

        var showRewards: Boolean = false,

        var showTripsNeeded: Boolean = false,

        var showLastLocation: Boolean = false
    ) {

        /**
         * Equality and hash cover all eight flags, and hashCode folds them with a 31 multiplier.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HomeUiModel) return false

            if (showLeadersBoard != other.showLeadersBoard) return false
            if (showDiscount != other.showDiscount) return false
            if (showScore != other.showScore) return false
            if (showDiscountWithScores != other.showDiscountWithScores) return false
            if (showQualify != other.showQualify) return false
            if (showRewards != other.showRewards) return false
            if (showTripsNeeded != other.showTripsNeeded) return false
            return showLastLocation == other.showLastLocation
        }

        override fun hashCode(): Int {
            var result = if (showLeadersBoard) 1 else 0
            result = 31 * result + (if (showDiscount) 1 else 0)
            result = 31 * result + (if (showScore) 1 else 0)
            result = 31 * result + (if (showDiscountWithScores) 1 else 0)
            result = 31 * result + (if (showQualify) 1 else 0)
            result = 31 * result + (if (showRewards) 1 else 0)
            result = 31 * result + (if (showTripsNeeded) 1 else 0)
            result = 31 * result + (if (showLastLocation) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "HomeFragmentUiModel(showLeadersBoard=$showLeadersBoard, showDiscount=$showDiscount, showScore=$showScore, showDiscountWithScores=$showDiscountWithScores, showQualify=$showQualify, showRewards=$showRewards, showTripsNeeded=$showTripsNeeded, showLastLocation=$showLastLocation)"
        }
    }
}
