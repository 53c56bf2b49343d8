/*
 * Combines a live drivers stream with a discount preview stream into one list of per-driver
 * display items. Both Rx streams are observed on the main thread and copied into plain LiveData
 * holders; a MediatorLiveData watches both holders and rebuilds the whole item list whenever
 * either one changes. Each driver's state is looked up by guid in the preview's score maps. When
 * deliver is called with a guid, matching inactive items turn into one-shot driver events for the
 * UI.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import unnamed.DiscountPreviewUiModel.DriverState

class DriverDiscountViewModel : DisposableController(), StringCallback {

    private val driversLiveData = MutableLiveData<List<DriverData>>()
    private val discountPreviewLiveData = MutableLiveData<DiscountPreview>()
    /**
     * Rebuilt from scratch on every change of either source, never patched.
     */
    private val driverItemsLiveData = MediatorLiveData<List<DiscountPreviewUiModel>>()
    /**
     * One-shot channel, so a configuration change does not replay an old driver event.
     */
    private val driverEvents = SingleLiveEvent<DriverData>()
    private val driversRepo: LiveDriversRepository
    private val discountPreviewRepo: LiveDiscountPreviewRepository

    val driverItems: LiveData<List<DiscountPreviewUiModel>> get() = driverItemsLiveData
    val driverEvent: LiveData<DriverData> get() = driverEvents

    init {
        driversRepo = ServiceRegistry.getDriversStore()
        discountPreviewRepo = ServiceRegistry.getDiscountPreviewStore()

        // Both subscriptions are registered for disposal so they end when the model is cleared.
        addDisposable(driversRepo.observeDrivers()
            .observeOn(SchedulerProvider2.mainThread())
            .subscribe { drivers -> onDriversUpdated(this, drivers) })

        addDisposable(discountPreviewRepo.getUpdates()
            .observeOn(SchedulerProvider2.mainThread())
            .subscribe { preview -> onDiscountPreviewUpdated(this, preview) })

        // Both sources call the same rebuild, so the list reflects the latest pair no matter which
        // one changed.
        driverItemsLiveData.addSource(driversLiveData) { onDriversChanged(this, it) }
        driverItemsLiveData.addSource(discountPreviewLiveData) { onDiscountPreviewChanged(this, it) }
    }

    /**
     * Works only on the current values; if items or drivers are not loaded yet, nothing is
     * emitted.
     */
    override fun deliver(guid: String) {
        // emits every driver with this guid for each inactive item with the same guid.
        driverItemsLiveData.value?.forEach { item ->
            if (item.guid == guid && item.state == DriverState.INACTIVE) {
                driversLiveData.value?.forEach { driver -> if (driver.driverGuid == guid) driverEvents.setValue(driver) }
            }
        }
    }

    /**
     * The first non-null map whose driver_guid matches decides the result; later matches are never
     * seen.
     */
    fun getDriverScoreState(myGuid: String, discountPreview: DiscountPreview): DriverState {
        for (scoreMap in discountPreview.driverScores) {
            if (scoreMap == null || scoreMap["driver_guid"] != myGuid) {
                continue
            }
            val scoreState = scoreMap["score_state"]
            if (scoreState != null) {
                // Only "active" and "qualified" map to their own states; any other string, e.g.
                // "paused", falls back to INACTIVE.
                when (scoreState) {
                    "active" -> return DriverState.ACTIVE
                    "qualified" -> return DriverState.QUALIFIED
                    "inactive" -> return DriverState.INACTIVE
                    else -> return DriverState.INACTIVE
                }
            } else {
                return DriverState.INACTIVE
            }
        }
        // A driver missing from the scores, or an empty score list, counts as INACTIVE.
        return DriverState.INACTIVE
    }

    /**
     * Returns an empty list unless there is at least one driver and a preview has arrived; the
     * preview is read from the model's own holder.
     */
    fun buildDriverItems(
        drivers: LiveData<List<DriverData>>,
        discountPreview: LiveData<DiscountPreview>,
    ): List<DiscountPreviewUiModel> {
        // e.g. two drivers with one active score give two items, the second marked INACTIVE.
        val models = ArrayList<DiscountPreviewUiModel>()
        val driversList = drivers.value
        if (!driversList.isNullOrEmpty()) {
            discountPreviewLiveData.value?.let { discountString ->
                driversList.forEach { driverData ->
                    models.add(
                        DiscountPreviewUiModel(
                            driverName = driverData.firstName,
                            guid = driverData.driverGuid,
                            state = getDriverScoreState(driverData.driverGuid, discountString),
                            avatar = DriverSnapshot.of(driverData)
                        )
                    )
                }
            }
        }
        return models
    }

    companion object {

        private fun onDriversUpdated(vm: DriverDiscountViewModel, drivers: List<DriverData>?) {
            vm.driversLiveData.setValue(drivers)
        }

        private fun onDiscountPreviewUpdated(vm: DriverDiscountViewModel, discountPreview: DiscountPreview?) {
            vm.discountPreviewLiveData.setValue(discountPreview)
        }

        /**
         * The passed value is not used; the rebuild reads the current contents of both holders.
         */
        private fun onDriversChanged(vm: DriverDiscountViewModel, drivers: List<DriverData>?) {
            vm.driverItemsLiveData.setValue(vm.buildDriverItems(vm.driversLiveData, vm.discountPreviewLiveData))
        }

        private fun onDiscountPreviewChanged(vm: DriverDiscountViewModel, discountPreview: DiscountPreview?) {
            vm.driverItemsLiveData.setValue(vm.buildDriverItems(vm.driversLiveData, vm.discountPreviewLiveData))
        }
    }
}
