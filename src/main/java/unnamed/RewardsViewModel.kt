/*
 * Turns the discount and alert streams into the message list shown on the rewards card. The lazy
 * rewardsData subscribes to both streams on the IO scheduler when it is first read. Each emission
 * stores its latest value under a lock on the view model and recomputes the state. updateState
 * posts the rewards card's matching list and logs a ping only when the state changes, so repeated
 * emissions with the same outcome post nothing.
 */
package unnamed

import ai.driveway.insurance.newarch.LifeCycleAwareViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable

class RewardsViewModel : LifeCycleAwareViewModel() {

    enum class RewardsState {
        NONE,
        ELIGIBLE,
        NOT_ELIGIBLE,
        MORE_TRIPS,
        NO_NETWORK
    }

    private var discountData: DiscountItem? = null
    var initialLoad = true
    private val discountSource: Observable<DiscountItem> = ServiceRegistry.discountsStore.observeDiscount()
    private val alertsSource: Observable<List<Alert>> = ServiceRegistry.dataSource.getImageStates()
    private var alerts: List<Alert> = emptyList()

    /**
     * addDisposable ties both subscriptions to the view model. Both handlers lock on this, so
     * discountData, alerts and currentState change together.
     */
    private val rewardsData by lazy {
        val data = MutableLiveData<List<String>>()

        addDisposable(discountSource
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .subscribe { discountItem ->
                synchronized(this) {
                    discountData = discountItem
                    updateState(discountItem, alerts)
                }
            })

        addDisposable(alertsSource
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .subscribe { alertList ->
                synchronized(this) {
                    // alerts must be assigned before updateState runs, because updateState
                    // evaluates the alerts field, not its own list argument.
                    alerts = alertList
                    updateState(discountData, alertList)
                }
            })

        data
    }

    fun getRewardsLiveData(): LiveData<List<String>> = rewardsData
    private fun getMutableRewards(): MutableLiveData<List<String>> = rewardsData

    /**
     * This starts as NONE, so a NONE result never posts anything, and the first other state always
     * does.
     */
    private var currentState = RewardsState.NONE

    /** The rewards card of the app config (ui_components.rewards_card). */
    private val rewardsCard: ConfigResponse
        get() = AppContainer.getInstance().configRepository.config.uiComponents.rewardsCard

    override fun onLifecycleResume() {
    }

    /**
     * The checks run in order. Missing input, an empty qualify list or a disabled card each give
     * NONE. Too few trips gives MORE_TRIPS before alerts are looked at. No alerts, or a single
     * ALL_IS_OK alert, gives ELIGIBLE. Example: with enough trips and alerts [WIFI_DISABLED], the
     * result is NO_NETWORK when no connection is active and NOT_ELIGIBLE when one is. Alerts of
     * other types alone give ELIGIBLE.
     */
    fun evaluateState(alertList: List<Alert>?, discountItem: DiscountItem?): RewardsState {
        if (alertList == null || discountItem == null) {
            return RewardsState.NONE
        }
        if (rewardsCard.state.qualify.isEmpty()) {
            return RewardsState.NONE
        }
        if (!rewardsCard.enabled) {
            return RewardsState.NONE
        }
        if (!discountItem.hasEnoughTrips) {
            return RewardsState.MORE_TRIPS
        }
        if (alertList.isEmpty() || alertList.size == 1 && alertList[0].type == Alert.IssueType.ALL_IS_OK) {
            return RewardsState.ELIGIBLE
        }
        // Only disabled mobile data or Wi-Fi alerts lead to the network check
        val filtered = alertList.filter { alert ->
            alert.type == Alert.IssueType.MOBILE_DATA_DISABLED || alert.type == Alert.IssueType.WIFI_DISABLED
        }
        if (filtered.isNotEmpty()) {
            return if (!NetworkUtil.isNetworkConnectingOrConnected(AppContainer.getInstance().context)) {
                RewardsState.NO_NETWORK
            } else {
                RewardsState.NOT_ELIGIBLE
            }
        }
        return RewardsState.ELIGIBLE
    }

    private fun updateState(discountItem: DiscountItem?, alertList: List<Alert>) {
        val newState = evaluateState(alerts, discountItem)
        // postValue lets this run from the subscriber's background thread. NO_NETWORK shares
        // NOT_ELIGIBLE's list, so switching between them reposts the same list. A move to NONE
        // changes currentState without posting, so the previous list stays shown.
        if (currentState != newState) {
            when (newState) {
                RewardsState.ELIGIBLE -> {
                    getMutableRewards().postValue(rewardsCard.state.qualify)
                    PingManager.getInstance().logMessage(PingManager.EventType.rewards_state, "qualif")
                }
                RewardsState.NOT_ELIGIBLE, RewardsState.NO_NETWORK -> {
                    getMutableRewards().postValue(rewardsCard.state.notElegible)
                    PingManager.getInstance().logMessage(PingManager.EventType.rewards_state, "not_eligible")
                }
                RewardsState.MORE_TRIPS -> {
                    getMutableRewards().postValue(rewardsCard.state.notQualify)
                    PingManager.getInstance().logMessage(PingManager.EventType.rewards_state, "not_qualif")
                }
                else -> {
                }
            }
            currentState = newState
        }
    }

    fun reset() {
    }

    companion object
}
