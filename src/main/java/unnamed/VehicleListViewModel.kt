/*
 * Publishes the vehicles store's list as LiveData, plus a one-shot visibility value that is
 * VISIBLE only while a trip is active. The store subscription starts in the constructor and is
 * released through addDisposable. Each loaded list is set before visibility is recomputed, so
 * visibility reflects the trip state at load time.
 */
package unnamed

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class VehicleListViewModel : DisposableController() {

    private val vehicles: MutableLiveData<List<VehicleData>> = MutableLiveData()
    private val visibility = SingleLiveEvent<Int>()

    private val vehiclesRepo = ServiceRegistry.instance.getVehiclesStore()

    init {
        val disposable = vehiclesRepo.getVehicles().observeOn(SchedulerProvider2.ui())
                .subscribe(this::onVehiclesLoaded)
        addDisposable(disposable)
    }

    private fun onVehiclesLoaded(list: List<VehicleData>) {
        vehicles.value = list
        visibility.value = getVisibility()
    }

    override fun onBind() {
        vehiclesRepo.getVehicles()
    }

    fun getVisibility(): Int {
        return if (TripRecordingManager.getInstance().isTripActive()) View.VISIBLE else View.GONE
    }

    fun getVisibilityData(): SingleLiveEvent<Int> {
        return visibility
    }

    fun getVehicles(): LiveData<List<VehicleData>> {
        return vehicles
    }

    companion object {
    }


}
