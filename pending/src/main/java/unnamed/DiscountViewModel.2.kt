package unnamed

/**
 * VM that provides the discounts UI state.
 */
internal class DiscountViewModel : HomeViewModel() {

    /**
     * Values do not follow declaration order (Renewal is 2, Stabilized is 1). Compare states by
     * value, never by ordinal.
     */
    enum class DiscountState(val value: Int) {
        None(-1),
        Qualifying(0),
        Renewal(2),
        Stabilized(1)
    }

    private val component : Component2 = AppContainer.getInstance().getComponent()

    init {
        subscribeDiscounts()
        getUiModelState().setDiscountEligible(isDiscountEligible())
        loadUiModel()
    }

    /**
     * Maps the numeric state to its ping label: Stabilized is "no_scor" and Renewal is "scor". Any
     * unlisted value, including -1, gives "undefined".
     */
    fun stateLabel(state: Int): String {
        return if(state == DiscountState.Qualifying.value) {
            "qualif"
        } else if(state == DiscountState.Stabilized.value) {
            "no_scor"
        } else if(state == DiscountState.Renewal.value) {
            "scor"
        } else {
            "undefined"
        }
    }

    private fun onDiscountUpdate(r: DiscountItem) {

        AppContainer.getInstance().getServices().getPingManager().logMessage(PingManager.EventType.discount_state, "state:" + stateLabel(r.state))

        val scoringEnabled = component.getConfigProvider().getConfig().getDiscountSettings().isScoringEnabled()

        val qualifyingEnabled = component.getConfigProvider().getConfig().getDiscountSettings().isQualifyingEnabled()

        // When discounts are disabled, every section is hidden whatever the state.
        if(component.getConfigProvider().getConfig().getDiscountSettings().isEnabled()) {
            if (r.state == DiscountState.Qualifying.value) {
                getUiModelState().setBannerVisible(false)
                getUiModelState().setScoringVisible(false)
                getUiModelState().setQualifyingVisible(qualifyingEnabled)
                getUiModelState().setPromoVisible(false)
            } else if (r.state == DiscountState.Stabilized.value
                || r.state == DiscountState.Renewal.value
            ) {
                // Banner visibility is not set here, so it keeps whatever value it had before.
                getUiModelState().setScoringVisible(scoringEnabled)
                getUiModelState().setQualifyingVisible(false)
                getUiModelState().setPromoVisible(false)
            } else { //None or Other
                getUiModelState().setBannerVisible(false)
                getUiModelState().setScoringVisible(false)
                getUiModelState().setQualifyingVisible(false)
                getUiModelState().setPromoVisible(false)
            }
        } else {
            getUiModelState().setBannerVisible(false)
            getUiModelState().setScoringVisible(false)
            getUiModelState().setQualifyingVisible(false)
            getUiModelState().setPromoVisible(false)
        }

        // Publishes the same mutated state object, so observers always see the latest flags.
        getMutableUiModel().setValue(getUiModelState())
    }

    fun subscribeDiscounts() {
        val sub = ServiceRegistry.instance.getDiscountsRepository().observeDiscounts()
            .observeOn(SchedulerProvider2.mainThread())
            .subscribe { r: DiscountItem ->
                onDiscountUpdate(r)
            }
        // Registered with the view model so the subscription is disposed along with it. Updates
        // arrive on the main thread.
        addDisposable(sub)
    }

}
