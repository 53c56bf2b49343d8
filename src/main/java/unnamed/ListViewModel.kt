package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable

/**
 * The Vehicles tab: the enrollment's vehicles, whether the list is empty, and the vehicle the user
 * tapped.
 */
class ListViewModel : DisposableController() {

    private val vehiclesRepo: LiveVehiclesRepository = ServiceRegistry.vehiclesStore

    private val vehicleList = MutableLiveData<List<VehicleData>>()
    private val empty = MutableLiveData<Boolean>()
    private val selected = SingleLiveEvent<String>()

    val vehicles: LiveData<List<VehicleData>>
        get() {
            subscribeIfNeeded()
            return vehicleList
        }
    val emptyState: LiveData<Boolean> get() = empty
    val selectedVehicleId: LiveData<String> get() = selected

    /** A tap on a vehicle card opens that vehicle. */
    val clickListener = CarViewHolder.ItemListener { vehicleId -> selected.value = vehicleId }

    private var subscription: Disposable? = null

    /** Follows the repository while the tab's view exists; release() stops it. */
    private fun subscribeIfNeeded() {
        if (subscription?.isDisposed == false) return
        subscription = vehiclesRepo.getVehicles()
            .observeOn(SchedulerProvider2.mainThread())
            .subscribe({ list ->
                vehicleList.value = list
                empty.value = list.isEmpty()
            }, {
                empty.value = vehicleList.value.isNullOrEmpty()
            })
    }

    /** Stops following the repository; the tab's view is gone. */
    fun release() {
        subscription?.dispose()
        subscription = null
    }

    override fun onCleared() {
        release()
        super.onCleared()
    }
}
