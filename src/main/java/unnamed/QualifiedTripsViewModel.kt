package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.earnix.android.drive_it.R
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Progress of the qualifying trips shown on the home card while the renewal discount is
 * qualifying: how many of the required trips the driver has completed, from the enrollment's
 * discount item (the trips counted for this app, has_enough_trips).
 */
class QualifiedTripsViewModel(private val driverGuid: String) : DisposableController() {

    data class State(
        val title: String,
        val subtitle: String,
        val completedCount: Int,
        val totalCount: Int,
        val isComplete: Boolean
    )

    class Factory(private val driverGuid: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return QualifiedTripsViewModel(driverGuid) as T
        }
    }

    private val state = MutableLiveData<State>()

    fun getState(): LiveData<State> = state

    init {
        addDisposable(ServiceRegistry.discountsStore.observeDiscount()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item -> state.value = toState(item) }, { /* the card keeps its last state */ }))
    }

    private fun toState(item: DiscountItem): State {
        val context = AppContainer.getInstance().context
        // Enough trips completes the card whatever the count says.
        val completed = if (item.hasEnoughTrips) REQUIRED_TRIPS else Math.min(item.getCountForPackage(RateAppManager.getAppPackage()), REQUIRED_TRIPS)
        return State(
            context.getString(R.string.home_screen_qualifying_card_title),
            context.getString(R.string.home_screen_qualifying_card_completed_label, completed, REQUIRED_TRIPS),
            completed,
            REQUIRED_TRIPS,
            item.hasEnoughTrips
        )
    }

    companion object {
        /** Trips needed to qualify for the discount (the card shows one punch each). */
        const val REQUIRED_TRIPS = 10
    }
}
