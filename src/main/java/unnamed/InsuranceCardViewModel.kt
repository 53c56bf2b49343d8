package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The digital insurance card: the insured (primary) driver and the enrollment's vehicles.
 */
class InsuranceCardViewModel : DisposableController() {

    private val insuredName = MutableLiveData<String>()
    private val vehicles = MutableLiveData<String>()
    private val policyNumber = MutableLiveData<String>()

    val insuredNameData: LiveData<String> get() = insuredName
    val vehiclesData: LiveData<String> get() = vehicles
    val policyNumberData: LiveData<String> get() = policyNumber

    init {
        addDisposable(
            ServiceRegistry.driversStore.observeDrivers()
                .observeOn(SchedulerProvider2.mainThread())
                .subscribe({ drivers ->
                    val primary = drivers.firstOrNull { it.isPrimary } ?: drivers.firstOrNull()
                    insuredName.value = primary?.let {
                        listOfNotNull(it.firstName, it.lastName).joinToString(" ")
                    } ?: ""
                }, { })
        )
        addDisposable(
            ServiceRegistry.vehiclesStore.getVehicles()
                .observeOn(SchedulerProvider2.mainThread())
                .subscribe({ list ->
                    vehicles.value = list.joinToString("\n") { it.displayName ?: "" }
                    policyNumber.value = list.firstOrNull()?.policyNumber ?: ""
                }, { })
        )
    }

    /** Re-reads the enrollment data when the card is shown again. */
    override fun onBind() {
        ServiceRegistry.driversStore.syncDataRemote(true)
        ServiceRegistry.vehiclesStore.syncDataRemote(true)
    }
}
