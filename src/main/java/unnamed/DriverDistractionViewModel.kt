/*
 * Builds the sorted driver list shown with weekly distraction figures. The init block subscribes
 * to the drivers store and the weekly stats store on the main thread and copies each emission into
 * drivers and distractionStats. driverItems and summaryText are MediatorLiveData fed from those
 * two. A change rebuilds the items only when shouldRefresh finds it differs from the last
 * snapshot; buildDriverItems then creates them and compareDriverItems sorts them. onBind publishes
 * items from the present values and asks both stores to reload, and onResult turns a tapped driver
 * guid into a selectedDriver event.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.earnix.android.drive_it.R
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class DriverDistractionViewModel : DisposableController(), ResultListener {
    val summaryText = MediatorLiveData<String>()
    val driverItems = MediatorLiveData<List<DriverItem>>()

    val drivers = MutableLiveData<List<DriverData>>()
    val distractionStats = MutableLiveData<DistractionInfo>()
    val selectedDriver = SingleLiveEvent<DriverData>()
    val promptShown = SingleLiveEvent<Boolean>()
    val promptVisibility = SingleLiveEvent<Int>()

    private val distractionRepo = ServiceRegistry.instance.weeklyStatsStore
    private val driversRepo = ServiceRegistry.instance.driversStore
    private val driverComparator: Comparator<DriverItem>

    /**
     * These hold the values from the last rebuild. Starting with an empty list rather than null
     * makes the first shouldRefresh call, with no drivers loaded, compare null against 0 and
     * return true.
     */
    private var lastDrivers: List<DriverData>? = emptyList()
    private var lastDistraction: DistractionInfo? = null

    fun buildDriverItems(drivers: LiveData<List<DriverData>>, distraction: LiveData<DistractionInfo>): List<DriverItem> {

        val driverItems = ArrayList<DriverItem>()
        val distractionValue = distraction.value
        // With no stats yet the result is an empty list, even when drivers are loaded.
        if (distractionValue == null) return driverItems

        // Scales the percent to a fraction through a float, e.g. 25 becomes 0.25.
        // BigDecimal(Double) keeps the float's binary value, so 33 comes out near 0.33000001.
        val total = BigDecimal((distractionValue.data.totalPercent / 100f).toDouble())
        val drivers = drivers.value
        if (drivers != null) {
            for (driver in drivers) {
                val driverSnapshot = DriverSnapshot.buildForDriver(driver)

                // The last argument is true for drivers whose isActive is false.
                driverItems.add(DriverItem(driver,
                        driverSnapshot,
                        percentForDriver(driver.driverGuid, distraction.value),
                        total,
                        distractionValue.lastUpdateAttemptStatus,
                        formatLastUpdate(distractionValue.lastUpdateTime),
                        !driver.isActive))
            }
        }

        return driverItems.sortedWith(driverComparator)
    }

    /**
     * Returns true only when the first driver with this guid has isActive false; an unknown guid
     * or an unloaded list gives false.
     */
    fun isDriverEnabled(driverGuid: String): Boolean {
        val drivers = drivers.value
        if (drivers != null) {
            for (driver in drivers) {
                if (driver.driverGuid == driverGuid)
                    return !driver.isActive
            }
        }
        return false
    }

    @Synchronized
    fun shouldRefresh(drivers: LiveData<List<DriverData>>, distraction: LiveData<DistractionInfo>): Boolean {
        var shouldRefresh = false
        val distractionData = distraction.value
        val currentDrivers = drivers.value
        // With equal driver counts, a refresh is due when stats appear for the first time or when
        // their data differs from the snapshot. A change to the drivers that keeps the count
        // triggers nothing by itself.
        if (currentDrivers?.size == lastDrivers?.size) {
            shouldRefresh = shouldRefresh || lastDistraction == null && distractionData != null
            shouldRefresh = shouldRefresh || lastDistraction != null && lastDistraction!!.data != null && lastDistraction!!.data != distractionData?.data
        } else {
            shouldRefresh = true
        }

        // The snapshot moves only on a refresh, so later calls compare against the values last
        // rendered.
        if (shouldRefresh) {
            lastDrivers = currentDrivers
            lastDistraction = distractionData
        }

        return shouldRefresh
    }

    fun showPrompt() {
        promptShown.setValue(true)
        // showPrompt and hidePrompt both post the same value 3 here; only promptShown tells them
        // apart.
        promptVisibility.setValue(3)
    }

    fun hidePrompt() {
        promptShown.setValue(false)
        promptVisibility.setValue(3)
    }

    fun percentForDriver(driverGuid: String, distraction: DistractionInfo?): BigDecimal? {
        if (distraction != null) {
            // The first share with a matching guid decides. A hidden share yields null, as does a
            // guid with no share.
            for (driverShare in distraction.data.driverShares) {
                if (driverShare.driverGuid == driverGuid) {
                    val percent = BigDecimal((driverShare.percent / 100f).toDouble())
                    return if (driverShare.isVisible) percent else null
                }
            }
        }
        return null
    }

    fun formatLastUpdate(timeOfLastUpdate: Long): String {
        if (timeOfLastUpdate == 0L) {
            return AppContainer.getInstance().appContext.getString(R.string.home_screen_distraction_never_label)
        }

        // Age is measured in elapsed time, not calendar days. An update 5 hours old shows its
        // clock time, one 30 hours old shows the yesterday label, and one 48 hours or older shows
        // a date such as Mar 5.
        if (System.currentTimeMillis() - timeOfLastUpdate < TimeUnit.DAYS.toMillis(1)) {
            return DateFormatUtils.formatTime(timeOfLastUpdate, "hh:mm a")
        }

        return if (System.currentTimeMillis() - timeOfLastUpdate < TimeUnit.DAYS.toMillis(2)) {
            AppContainer.getInstance().appContext.getString(R.string.common_yesterday_label)
        } else DateFormatUtils.formatTime(timeOfLastUpdate, "MMM d")

    }

    override fun onBind() {
        // Publishes items from the current values at once; fresh data from the two reloads arrives
        // later through the init subscriptions.
        driverItems.setValue(buildDriverItems(drivers, distractionStats))

        distractionRepo.refresh()

        driversRepo.loadDataIfNeeded()
    }

    fun onPermissionCheck() {
        // Without a connection the prompt is shown instead; refreshOnDistraction hides it again
        // when new stats cause a rebuild.
        if (NetworkUtil.isNetworkConnectingOrConnected(AppContainer.getInstance().appContext)) {
            startDistractionTracking()
        } else {
            showPrompt()
        }
    }

    fun startDistractionTracking() {
        distractionRepo.refresh()
    }

    override fun onResult(guid: String) {
        // Proceeds only for a driver whose isActive is false, and only when driver details are
        // enabled in the config.
        if (!isDriverEnabled(guid))
            return
        if (!AppContainer.getInstance().configRepository.config.uiFeatures.driverDetails.isEnabled)
            return

        val drivers = drivers.value
        if (drivers != null) {
            for (driver in drivers) {
                if (driver.driverGuid == guid) {
                    selectedDriver.setValue(driver)
                }
            }
        }
    }

    companion object {
        /**
         * These forwarders run on the main thread because of observeOn, and LiveData.setValue
         * requires that thread.
         */
        private fun forwardDrivers(viewModel: DriverDistractionViewModel, drivers: List<DriverData>) {
            viewModel.drivers.setValue(drivers)
        }

        private fun forwardDistraction(viewModel: DriverDistractionViewModel, distractionInfo: DistractionInfo) {
            viewModel.distractionStats.setValue(distractionInfo)
        }

        private fun forwardSummary(viewModel: DriverDistractionViewModel, distractionInfo: DistractionInfo) {
            viewModel.summaryText.setValue(distractionInfo.data.summary)
        }

        private fun refreshOnDrivers(viewModel: DriverDistractionViewModel, drivers: List<DriverData>) {
            if (viewModel.shouldRefresh(viewModel.drivers, viewModel.distractionStats)) {
                viewModel.driverItems.setValue(viewModel.buildDriverItems(viewModel.drivers, viewModel.distractionStats))
            }
        }

        private fun refreshOnDistraction(viewModel: DriverDistractionViewModel, distractionInfo: DistractionInfo) {
            if (viewModel.shouldRefresh(viewModel.drivers, viewModel.distractionStats)) {
                // A rebuild caused by new stats also hides the prompt.
                viewModel.hidePrompt()
                viewModel.driverItems.setValue(viewModel.buildDriverItems(viewModel.drivers, viewModel.distractionStats))
            }
        }

        private fun compareDriverItems(left: DriverItem, right: DriverItem): Int {
            // Active drivers sort before inactive ones. An inactive left against an active right
            // falls through to the final 1.
            if (left.driver.isActive && !right.driver.isActive) {
                return -1
            } else if (left.driver.isActive || !right.driver.isActive) {
                // Here both sides share an activity state. Items with no percent go last, and two
                // percents sort in descending order: with left 0.4 and right 0.25,
                // right.compareTo(left) is -1, so 0.4 comes first. Two null percents end at the
                // final 1.
                if (left.percent == null && right.percent != null) {
                    return 1
                } else if (left.percent != null && right.percent == null) {
                    return -1
                } else if (left.percent != null || right.percent != null) {
                    return right.percent!!.compareTo(left.percent!!)
                }
            }

            return 1
        }
    }

    init {
        run {
            val driversSubscription = driversRepo.observeDrivers()
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe { drivers: List<DriverData> -> forwardDrivers(this, drivers) }
            addDisposable(driversSubscription)
            val distractionSubscription = distractionRepo.getStateFlow()
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe { distractionInfo: DistractionInfo -> forwardDistraction(this, distractionInfo) }
            addDisposable(distractionSubscription)
        }

        run {
            // Sources are read only while the mediator has an active observer; summaryText mirrors
            // the summary of each stats value.
            summaryText.addSource(distractionStats) { distractionInfo: DistractionInfo -> forwardSummary(this, distractionInfo) }

            driverItems.addSource(drivers) { driverDatas: List<DriverData> -> refreshOnDrivers(this, driverDatas) }
            driverItems.addSource(distractionStats) { distractionInfo: DistractionInfo -> refreshOnDistraction(this, distractionInfo) }
        }

        driverComparator = Comparator { left: DriverItem, right: DriverItem -> compareDriverItems(left, right) }
    }
}
