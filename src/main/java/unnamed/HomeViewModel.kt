/*
 * Builds the home screen's card-visibility flags from the remote UI-component config and publishes
 * them through LiveData. loadUiModel fills the single mutable HomeUiModel held in uiModelState. It
 * then pushes that same instance to mutableUiModel, either at once or each time the trips stream
 * emits. isDiscountEligible is read separately, on demand. Subscriptions are registered with
 * addDisposable so the base controller can release them.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

abstract class HomeViewModel : DisposableController() {

    val tripsRepository = ServiceRegistry.instance.dataLoader

    val mutableUiModel = MutableLiveData<HomeUiModel>()
    val uiModel: LiveData<HomeUiModel>
        get() = mutableUiModel

    /**
     * One instance is mutated and reposted on every update, so getUiModelState and LiveData
     * observers see the same object.
     */
    private var uiModelState = HomeUiModel()

    val isDiscountEligible: Boolean
        get() {

            val config = AppContainer.getInstance().configRepository.config.uiComponents.rewardsCard

            // True only when the rewards card is enabled, all three state entries are non-empty
            // and the session is active; any one of these failing yields false.
            return (config.enabled
                    && !config.state.notElegible.isEmpty()
                    && !config.state.notQualify.isEmpty()
                    && !config.state.qualify.isEmpty()
                    && ServiceRegistry.instance.session.isActive
                    )
        }

    fun getUiModelState(): HomeUiModel {
        return uiModelState
    }

    fun loadUiModel() {

        val cards = AppContainer.getInstance().configRepository.config.uiComponents

        uiModelState.showScore = true
        uiModelState.showLeadersBoard = cards.leaderboardCard.enabled

        if (cards.parkingLocationCard.enabled) {
            // With the parking card enabled, showLastLocation follows the trips stream. observeOn
            // the main thread is needed because setValue in updateLastTrip must run there. Nothing
            // is published until the first emission.
            addDisposable(
                tripsRepository.observeTripsWrapper()
                    .subscribeOn(SchedulerProvider2.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe { result -> updateLastTrip(result) })
        } else {

            uiModelState.showLastLocation = false
            mutableUiModel.setValue(uiModelState)
        }
    }

    private fun updateLastTrip(result: LiveTripsDataSource.TripDataWrapper) {

        // A wrapper whose tripData is null hides the last-location card; any non-null trip shows
        // it.
        uiModelState.showLastLocation = result.tripData != null
        mutableUiModel.setValue(uiModelState)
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

        /**
         * Combines the eight flags as 0/1 digits in base 31, so equal models hash alike; for
         * example, only showLastLocation true gives 1, and only showTripsNeeded true gives 31.
         */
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
