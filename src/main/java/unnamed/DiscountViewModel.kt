/*
 * Serves discount UI state from one discount stream, in one of two modes chosen by the
 * constructor. The no-arg constructor subscribes at once, and each DiscountItem updates the
 * visibility flags that are published through mutableUiModel. The driver constructor leaves that
 * off. Its discountsData subscribes only on first access, starts with an empty placeholder, and
 * replaces it with that driver's card for every non-null item. Both subscriptions are passed to
 * addDisposable.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal

/**
 * VM that provides the discounts UI state. Built without a driver it drives the home tab's
 * discount sections (uiModel); built for a driver (RoundDiscountViewModelFactory) it gives that
 * driver's round discount card (discountsData).
 */
class DiscountViewModel private constructor(private val driverGuid: String?, homeSections: Boolean) : HomeViewModel() {

    /**
     * Home mode: builds the home-tab discount sections from the stream.
     */
    constructor() : this(null, true)

    /**
     * Driver mode: only discountsData is used, built for this driver.
     */
    constructor(driverGuid: String) : this(driverGuid, false)

    /**
     * value is the code stored in DiscountItem.state, and the code compares it rather than the
     * ordinal. Stabilized is 1 and Renewal is 2, despite the declaration order.
     */
    enum class DiscountState(val value: Int) {
        None(-1),
        Qualifying(0),
        Renewal(2),
        Stabilized(1)
    }

    private val discountsRepo = ServiceRegistry.instance.discountsStore

    private val component : AppConfigRepository = AppContainer.getInstance().getConfigRepository()

    /**
     * Because this is lazy, a home-mode instance never opens this second subscription unless the
     * property is read.
     */
    val discountsData: MutableLiveData<RoundDiscountUiModel> by lazy { DiscountDataLoader().load() }

    /**
     * This block runs after discountsRepo and component are set, since they are declared above it.
     * The subscription is made before loadUiModel runs.
     */
    init {
        if (homeSections) {
            subscribeDiscounts()
            getUiModelState().showRewards = isDiscountEligible
            loadUiModel()
        }
    }

    data class RoundDiscountUiModel(
        val isEmpty: Boolean,
        val popupExplainerText: String,
        val explanationText: String,
        val driverDiscount: BigDecimal
    )

    private fun toDiscountUiModel(discountData: DiscountItem) =
        RoundDiscountUiModel(
            isEmpty = false,
            popupExplainerText = discountData.discountPopUpExplainerText,
            explanationText = discountData.description,
            driverDiscount = discountData.getDiscountByGUID(driverGuid ?: "")
        )

    /**
     * The class is inner so it can reach addDisposable and toDiscountUiModel on the enclosing
     * instance.
     */
    private inner class DiscountDataLoader() {
        fun load(): MutableLiveData<RoundDiscountUiModel> {
            val data = MutableLiveData<RoundDiscountUiModel>()
            // The placeholder gives observers a value before the repository emits anything.
            data.setValue(RoundDiscountUiModel(true, "", "", BigDecimal.ZERO))
            addDisposable(
                discountsRepo.observeDiscount().observeOn(AndroidSchedulers.mainThread())
                    .subscribe { r -> emitDiscount(data, this@DiscountViewModel, r) }
            )
            return data
        }

        private fun emitDiscount(data: MutableLiveData<RoundDiscountUiModel>, viewModel: DiscountViewModel, r: DiscountItem?) {
            // Null items are skipped, so the last card shown stays in place.
            r?.let { data.setValue(viewModel.toDiscountUiModel(it)) }
        }
    }

    /**
     * modelClass is not consulted: the factory always builds a driver-bound DiscountViewModel.
     */
    class RoundDiscountViewModelFactory(private val driverGuid: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            /**
             * Suppress unchecked cast of {@param DiscountViewModel} to {@param T}
             */
            @Suppress("UNCHECKED_CAST")
            return DiscountViewModel(driverGuid) as T
        }
    }

    /**
     * Example: state 2 gives "scor" and state 1 gives "no_scor". A state of -1, or any unknown
     * code, gives "undefined".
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

    /**
     * Logs the state label, then sets the four section flags from the state and the discount-card
     * config.
     */
    private fun onDiscountUpdate(r: DiscountItem) {

        ServiceRegistry.pinger.logMessage(PingManager.EventType.discount_state, "state:" + stateLabel(r.state))

        val scoringEnabled = component.getConfig().uiComponents.discountCard.showDiscount

        val qualifyingEnabled = component.getConfig().uiComponents.discountCard.showTripTracker

        // A disabled card hides every section, whatever the state. showTripsNeeded is false in
        // every branch.
        if(component.getConfig().uiComponents.discountCard.enabled) {
            // Example: for a Qualifying item, only showQualify can be true, and it follows
            // showTripTracker.
            if (r.state == DiscountState.Qualifying.value) {
                getUiModelState().showDiscountWithScores = false
                getUiModelState().showDiscount = false
                getUiModelState().showQualify = qualifyingEnabled
                getUiModelState().showTripsNeeded = false
            } else if (r.state == DiscountState.Stabilized.value
                || r.state == DiscountState.Renewal.value
            ) {
                // Banner visibility follows the scoring setting in this state.
                getUiModelState().showDiscountWithScores = scoringEnabled
                getUiModelState().showDiscount = scoringEnabled
                getUiModelState().showQualify = false
                getUiModelState().showTripsNeeded = false
            } else { //None or Other
                getUiModelState().showDiscountWithScores = false
                getUiModelState().showDiscount = false
                getUiModelState().showQualify = false
                getUiModelState().showTripsNeeded = false
            }
        } else {
            getUiModelState().showDiscountWithScores = false
            getUiModelState().showDiscount = false
            getUiModelState().showQualify = false
            getUiModelState().showTripsNeeded = false
        }

        // Publishes the shared state object after it has been changed in place, rather than a
        // copy.
        mutableUiModel.setValue(getUiModelState())
    }

    fun subscribeDiscounts() {
        val sub = discountsRepo.observeDiscount()
            .observeOn(SchedulerProvider2.mainThread())
            .subscribe { r: DiscountItem ->
                onDiscountUpdate(r)
            }
        addDisposable(sub)
    }

}
