/*
 * Builds the maintenance screen for one vehicle by combining its service items with its vehicle
 * data and handles completion toggles. On first read of the UI state, two subscriptions push
 * services and vehicle data into separate LiveData, and a mediator recombines them whenever either
 * changes. updateUi emits only when both are present, sorting by mileage and choosing a scroll
 * index. The toggle listener checks the cached services, sends the change to the repository with
 * progress shown, and reverts the checkbox on failure or when offline.
 */
package unnamed

import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.earnix.android.drive_it.R
import java.util.Comparator
import java.util.concurrent.atomic.AtomicReference

class VehicleMaintenancesViewModel(
    private val vehicleId: String
) : ProgressViewModel() {

    val tag: String = VehicleMaintenancesViewModel::class.java.simpleName

    private val analytics = ServiceRegistry.instance.analyticsService

    private val resourceProvider = ServiceRegistry.instance.updateResolver
    private val maintenancesLiveData = MutableLiveData<List<ServiceItem>>()
    private val vehicleLiveData = MutableLiveData<VehicleData>()

    /**
     * Written on every services emission so the checkbox listener can look items up without
     * reading LiveData.
     */
    private var cachedMaintenances = AtomicReference<List<ServiceItem>>()

    private val vehiclesRepository: LiveVehiclesRepository = ServiceRegistry.instance.vehiclesStore

    private val maintenancesRepository = ServiceRegistry.instance.getVehicleStore(vehicleId)

    /**
     * Each source callback pairs its new value with the latest value of the other source, so no
     * state is emitted until both vehicle and services have arrived.
     */
    private val maintenancesState by lazy {
        MediatorLiveData<VehicleMaintenanceUiModel>().also { mediatorLiveData ->
            addDisposable(maintenancesRepository.services
                .observeOn(SchedulerProvider2.mainThread())
                .subscribe {
                    cachedMaintenances.set(it)
                    maintenancesLiveData.value = it
                })

            addDisposable(vehiclesRepository.getVehicle(vehicleId)
                .observeOn(SchedulerProvider2.mainThread())
                .subscribe {
                    vehicleLiveData.value = it
                })

            mediatorLiveData.addSource(vehicleLiveData) {
                updateUi(maintenancesLiveData.value, it)
            }
            mediatorLiveData.addSource(maintenancesLiveData) {
                updateUi(it, vehicleLiveData.value)
            }
        }
    }

    val maintenanceUiState: LiveData<VehicleMaintenanceUiModel>
        get() = maintenancesState

    interface CompoundButtonListener {
        fun onMaintenanceChecked(
            compoundButton: CompoundButton,
            maintenanceId: String?,
            isChecked: Boolean,
            flagListener: FlagCallback?
        )
    }

    val compoundButtonListener = object : CompoundButtonListener {
        // A null id is ignored; an id whose cached item already has the requested state is
        // skipped, which also stops a repeat call if reverting the button triggers this listener
        // again, while an id missing from the cache still sends the request.
        override fun onMaintenanceChecked(compoundButton: CompoundButton, id: String?, isChecked: Boolean, flagListener: FlagCallback?) {
            if (id != null) {
                val maintenance = findMaintenanceById(id)
                if (maintenance == null || maintenance.completed != isChecked) {
                    val eventLabel = if (isChecked) "completed_tapped" else "not_completed_tapped"
                    analytics.track(
                        AnalyticsEvent.Type.user_action,
                        "vehicle_service",
                        "digital_glovebox",
                        "tap",
                        eventLabel
                    )

                    if (isNetworkConnected()) {
                        showFullProgress()
                        addDisposable(maintenancesRepository
                            .markServiceDone(id, isChecked, System.currentTimeMillis())
                            .subscribe({
                                hideProgress(false)
                                flagListener?.onFlagChanged(true)
                            }, {
                                // The failure path reverts the checkbox, reports false and shows
                                // the network error only after the progress is hidden.
                                hideProgress(false) {
                                    flagListener?.onFlagChanged(false)
                                    compoundButton.isChecked = !isChecked
                                    showMessage(
                                        resourceProvider.getString(R.string.network_error_message_title),
                                        resourceProvider.getString(R.string.network_error_message_explanation_text)
                                    )
                                }
                            }))
                    } else {
                        // Offline, no request is made; the callback gets false and the checkbox
                        // returns to its previous state.
                        flagListener?.onFlagChanged(false)
                        compoundButton.isChecked = !isChecked
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Orders items by ascending mileage; sortedWith is stable, so items with equal mileage keep
     * their order.
     */
    private val maintenanceComparator: Comparator<in ServiceItem> =
        object : Comparator<ServiceItem> {
            override fun compare(o1: ServiceItem, o2: ServiceItem): Int = o1.mileage.compareTo(
                o2.mileage
            )
        }

    private fun updateUi(maintenances: List<ServiceItem>?, vehicleData: VehicleData?) {
        if (maintenances != null && vehicleData != null) {
            val sorted = maintenances.sortedWith(maintenanceComparator)
            maintenancesState.value =
                VehicleMaintenanceUiModel(
                    sorted,
                    sorted.isEmpty(),
                    indexOfFirstOverMileage(
                        sorted,
                        vehicleData.mileage
                    )
                )
        }
    }

    // Falls back to the first item when no maintenance lies beyond the current mileage.
    private fun indexOfFirstOverMileage(
        maintenances: List<ServiceItem>,
        mileage: Int
    ): Int {
        // Mileage must be strictly greater: with sorted mileages 5000, 10000, 15000 and a vehicle
        // at 10000 the result is 2, at 4000 it is 0, and at 20000 the loop finds nothing and
        // returns 0.
        for (i in 0 until maintenances.size) {
            if (maintenances[i].mileage > mileage) {
                return i
            }
        }
        return 0
    }

    /**
     * Linear scan of the last cached list; returns null before the first services emission or when
     * no id matches.
     */
    private fun findMaintenanceById(recallId: String): ServiceItem? {
        cachedMaintenances.get()?.let {
            for (maintenance in it) {
                if (maintenance.id == recallId) {
                    return maintenance
                }
            }
        }
        return null
    }

    /**
     * equals and hashCode compare all three fields, giving value equality like a data class.
     */
    class VehicleMaintenanceUiModel(
        val maintenances: List<ServiceItem>,
        val emptyViewVisibility: Boolean,
        val scrollToMainteanceIndex: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VehicleMaintenanceUiModel) return false
            if (maintenances != other.maintenances) return false
            if (emptyViewVisibility != other.emptyViewVisibility) return false
            return if (scrollToMainteanceIndex != other.scrollToMainteanceIndex) false else true
        }

        override fun hashCode(): Int {
            var result = maintenances.hashCode()
            result = 31 * result + (if (emptyViewVisibility) 1 else 0)
            result = 31 * result + scrollToMainteanceIndex.hashCode()
            return result
        }

        override fun toString(): String {
            return "VehicleMaintenanceUiModel(maintenances=$maintenances, emptyViewVisibility=$emptyViewVisibility, scrollToMainteanceIndex=$scrollToMainteanceIndex)"
        }
    }

    /**
     * Supplies the vehicle id the constructor needs; modelClass is ignored, so the cast succeeds
     * only when this view model is requested.
     */
    class Factory(private val vehicleId: String) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return VehicleMaintenancesViewModel(vehicleId) as T
        }
    }
}
