package unnamed

import ai.driveway.insurance.newarch.LifeCycleAwareViewModel
import androidx.lifecycle.LiveData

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
    private val discountSource: cs1<DiscountItem> = ServiceRegistry.instance.discountsStore.asObservable()
    private val alertsSource: cs1<List<Alert>> = ServiceRegistry.instance.dataSource.alerts
    private var alerts: List<Alert> = emptyList()

    /**
     * Both subscriptions start on the first call to getRewardsLiveData, not at construction. Each
     * source caches its latest value, so a state update always combines the newest discount with
     * the newest alerts.
     */
    private val rewardsData by lazy {
        val data = to1<List<String>>()

        discountSource
            .i(SchedulerProvider.getIoScheduler())
            .l { discountItem ->
                discountData = discountItem
                updateState(discountItem, alerts)
            }

        alertsSource
            .i(SchedulerProvider.getIoScheduler())
            .l { alertList ->
                alerts = alertList
                updateState(discountData, alertList)
            }

        data
    }

    fun getRewardsLiveData(): LiveData<List<String>> = rewardsData
    private fun getMutableRewards(): to1<List<String>> = rewardsData

    private var currentState = RewardsState.NONE

    override fun onLifecycleResume() {
    }

    /**
     * The order of checks matters. Missing inputs, an empty eligible list or lack of qualification
     * give NONE before trips are checked. Trips are checked before alerts. Alerts of any other
     * type are ignored, so [ALL_IS_OK, WIFI_DISABLED] gives NOT_ELIGIBLE when a network is up,
     * while a lone unrelated alert gives ELIGIBLE.
     */
    fun evaluateState(alertList: List<Alert>?, discountItem: DiscountItem?): RewardsState {
        if (alertList == null || discountItem == null) {
            return RewardsState.NONE
        }
        if (AppContainer.getServices().getSession().getTrip().getRewards().getOffers().getMessages().getEligibleList().isEmpty()) {
            return RewardsState.NONE
        }
        if (!AppContainer.getServices().getSession().getTrip().getRewards().getOffers().isQualified()) {
            return RewardsState.NONE
        }
        if (!discountItem.hasEnoughTrips) {
            return RewardsState.MORE_TRIPS
        }
        if (alertList.isEmpty() || alertList.size == 1 && alertList[0].getType() == Alert.IssueType.ALL_IS_OK) {
            return RewardsState.ELIGIBLE
        }
        // Only disabled mobile data or Wi-Fi alerts lead to the network check
        val filtered = alertList.filter { alert ->
            alert.getType() == Alert.IssueType.MOBILE_DATA_DISABLED || alert.getType() == Alert.IssueType.WIFI_DISABLED
        }
        if (filtered.isNotEmpty()) {
            return if (!NetworkUtil.isNetworkConnectingOrConnected(AppContainer.getServices().getContext())) {
                RewardsState.NO_NETWORK
            } else {
                RewardsState.NOT_ELIGIBLE
            }
        }
        return RewardsState.ELIGIBLE
    }

    private fun updateState(discountItem: DiscountItem?, alertList: List<Alert>) {
        val newState = evaluateState(alerts, discountItem)
        // Posts only on a state change. NONE posts nothing but is still stored, so a later return
        // to an earlier state posts again. NOT_ELIGIBLE and NO_NETWORK post the same list.
        if (currentState != newState) {
            when (newState) {
                RewardsState.ELIGIBLE -> {
                    getMutableRewards().o(AppContainer.getServices().getSession().getTrip().getRewards().getOffers().getMessages().getEligibleList())
                    AppContainer.getServices().getAnalytics().getPingManager().logMessage(PingManager.EventType.rewards_state, "qualif")
                }
                RewardsState.NOT_ELIGIBLE, RewardsState.NO_NETWORK -> {
                    getMutableRewards().o(AppContainer.getServices().getSession().getTrip().getRewards().getOffers().getMessages().getNotEligibleList())
                    AppContainer.getServices().getAnalytics().getPingManager().logMessage(PingManager.EventType.rewards_state, "not_eligible")
                }
                RewardsState.MORE_TRIPS -> {
                    getMutableRewards().o(AppContainer.getServices().getSession().getTrip().getRewards().getOffers().getMessages().getMoreTripsList())
                    AppContainer.getServices().getAnalytics().getPingManager().logMessage(PingManager.EventType.rewards_state, "not_qualif")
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
