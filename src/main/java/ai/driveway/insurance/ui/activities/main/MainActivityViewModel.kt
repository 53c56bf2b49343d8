/*
 * Drives the main screen's alerts and dialogs: alert taps, permission checklist state changes and
 * trip broadcasts become LiveData values that the activity observes. A tap on an alert goes
 * through dialogCallback, which logs some types and posts a DialogDetails or UpdateDialogData. The
 * checklist stream posts dialogs through showCriticalProperty, and PropertyDismissCallback clears
 * them and asks the checklist to check again. MainScreenObserver must be added to the activity's
 * lifecycle; on each resume it refreshes connectivity, trip state and the checklist. Both Rx
 * subscriptions are made in init and handed to addDisposable, and onCleared disposes the
 * checklist.
 */
package ai.driveway.insurance.ui.activities.main

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.pririvia.sdk.ValraZoSDK
import com.pririvia.sdk.model.DrivingStatistics
import unnamed.AgentData
import unnamed.Alert
import unnamed.AlertListAdapter
import unnamed.AnalyticsEvent
import unnamed.BaseViewModel
import unnamed.CachedSettingsStore
import unnamed.ComplianceStateMonitor
import unnamed.AppContainer
import unnamed.ConnectivityUtils
import unnamed.CriticalPropertyType
import unnamed.BluetoothSupport
import unnamed.DeviceUtils
import unnamed.DialogDetails
import unnamed.DialogListener
import unnamed.DriverData
import unnamed.DiscountItem
import unnamed.VehicleData
import unnamed.PermissionChecklist
import unnamed.PingManager
import unnamed.RateAppManager
import unnamed.ServiceLocator
import unnamed.ServiceLocator3
import unnamed.UserSession
import unnamed.ServiceRegistry
import unnamed.SingleLiveEvent
import unnamed.TripRecordingManager
import unnamed.UpdateDialogData
import unnamed.VehicleEventReceiver
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import unnamed.LiveDiscountRepository

/**
 * Holds no reference to a view; results reach the screen through the LiveData getters, or through
 * the Observables from the observe methods, which pass ServiceRegistry store streams through
 * unchanged.
 */
class MainActivityViewModel : BaseViewModel() {
    /**
     * The checklist is built with its own ComplianceStateMonitor. Its state stream is subscribed
     * in init, and it is disposed in onCleared.
     */
    private val pcDialogsManager: PermissionChecklist = PermissionChecklist(ComplianceStateMonitor())
    private val statsRepository: LiveDiscountRepository = ServiceRegistry.discountsStore
    private val rateAppManager: RateAppManager = RateAppManager.getInstance()
    private val pingManager: PingManager = PingManager.getInstance()
    private val unitsUpdateHelper: VehicleEventReceiver = VehicleEventReceiver()
    /**
     * Does nothing until the activity adds it to a lifecycle, and then reacts only to ON_RESUME.
     */
    val screenObserver: MainScreenObserver = MainScreenObserver()

    /**
     * Runs when an alert row is tapped and maps its IssueType to a dialog. The lambda reads
     * criticalProperty and the other fields declared below only when it is invoked, so it can sit
     * above them. Types not listed here, and null, fall to the empty else branch and show nothing.
     */
    val dialogCallback: AlertListAdapter.OnAlertClickListener = AlertListAdapter.OnAlertClickListener { alertType: Alert.IssueType? ->
        when (alertType) {
            Alert.IssueType.LOCATION_DISABLED -> {
                pingManager.logMessage(PingManager.EventType.location_dialog, "alert tap")
                // A null listener means closing this dialog neither resets criticalProperty nor
                // marks the type done, unlike the mandatory permission case below.
                criticalProperty.setValue(DialogDetails(CriticalPropertyType.Location_Services, null))
            }

            Alert.IssueType.MANDATORY_PERMISSION -> {
                pingManager.logMessage(PingManager.EventType.permissions, "alert tap")
                // PropertyDismissCallback clears the dialog on either button. On dismiss it also
                // marks the type done and schedules a checklist refresh.
                criticalProperty.setValue(
                    DialogDetails(
                        CriticalPropertyType.Permission_Mandatory,
                        PropertyDismissCallback(CriticalPropertyType.Permission_Mandatory)
                    )
                )
            }

            Alert.IssueType.AUTO_RESET_PERMISSION -> {
                pingManager.logMessage(PingManager.EventType.permissions, "alert tap")
                criticalProperty.setValue(DialogDetails(CriticalPropertyType.AutoResetPermission, null))
            }
            Alert.IssueType.BATTERY_OPTIMIZATION_MODE ->
                criticalProperty.setValue(DialogDetails(CriticalPropertyType.Battery_Optimization, null))

            Alert.IssueType.BT_DISABLED -> criticalProperty.setValue(DialogDetails(CriticalPropertyType.Bluetooth, null))
            Alert.IssueType.WIFI_DISABLED -> criticalProperty.setValue(DialogDetails(CriticalPropertyType.Wifi, null))
            Alert.IssueType.WIFI_SCAN_DISABLED -> criticalProperty.setValue(
                DialogDetails(
                    CriticalPropertyType.Wifi_Scanning,
                    null
                )
            )
            Alert.IssueType.NOTIFICATIONS_DISABLED -> criticalProperty.setValue(
                DialogDetails(
                    CriticalPropertyType.Notifications,
                    null
                )
            )
            Alert.IssueType.AIRPLANE_MODE -> criticalProperty.setValue(DialogDetails(CriticalPropertyType.Airplane, null))
            Alert.IssueType.OS_VERSION_NOT_SUPPORTED -> criticalProperty.setValue(
                DialogDetails(
                    CriticalPropertyType.UnsupportedOs,
                    null
                )
            )

            Alert.IssueType.NEW_APP_VERSION -> {
                // Without cached update data there is no URL to offer, so the tap is ignored.
                val dData = CachedSettingsStore.getData()
                if (dData == null) {
                    return@OnAlertClickListener
                }
                dialogEvent.setValue(UpdateDialogData(dData, object : DialogListener {
                    override fun onAction() {
                        ServiceRegistry.getAnalyticsService().log(
                            AnalyticsEvent.Type.user_action, "home", "info", "tap",
                            "sgnl2_pop_yes_tapped"
                        )
                        // Hands the update URL to getMessage observers; the dismiss path only
                        // logs.
                        messageText.setValue(dData.url)
                    }

                    override fun onDismiss() {
                        ServiceRegistry.getAnalyticsService().log(
                            AnalyticsEvent.Type.user_action, "home", "info", "tap",
                            "sgnl2_pop_no_tapped"
                        )
                    }
                }))
            }

            Alert.IssueType.APP_LOCK_DISABLED -> {
                // Both buttons request a units update from the compliance monitor, and neither
                // resets criticalProperty.
                criticalProperty.setValue(
                    DialogDetails(
                        CriticalPropertyType.AppLock,
                        object : DialogListener {
                            override fun onAction() {
                                ValraZoSDK.getComplianceMonitor().requestUnitsUpdate()
                            }

                            override fun onDismiss() {
                                ValraZoSDK.getComplianceMonitor().requestUnitsUpdate()
                            }
                        })
                )
            }

            // Handled the same way as the app lock dialog, for the autostart setting.
            Alert.IssueType.AUTOSTART_DISABLED -> {
                criticalProperty.setValue(
                    DialogDetails(
                        CriticalPropertyType.Autostart,
                        object : DialogListener {
                            override fun onAction() {
                                ValraZoSDK.getComplianceMonitor().requestUnitsUpdate()
                            }

                            override fun onDismiss() {
                                ValraZoSDK.getComplianceMonitor().requestUnitsUpdate()
                            }
                        })
                )
            }

            else -> {}
        }
    }

    private val dialogEvent: SingleLiveEvent<UpdateDialogData> = SingleLiveEvent<UpdateDialogData>()

    /**
     * This is a plain MutableLiveData, so the last DialogDetails is delivered again to any new
     * observer until a Nothing value replaces it. showCriticalProperty compares against it to
     * avoid repeats.
     */
    private val criticalProperty: MutableLiveData<DialogDetails> =
        MutableLiveData<DialogDetails>()

    private val connectivity: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()

    private val logoutSignal: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()

    private val inTripState: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()

    private val messageText: SingleLiveEvent<String> = SingleLiveEvent<String>()

    /**
     * Set to close the main screen; nothing in this model sets it yet.
     */
    private val finishSignal: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()

    val finishState: LiveData<Boolean>
        get() = finishSignal

    /**
     * Callbacks from both streams run on the main thread. The error callbacks discard
     * errors.
     */
    init {
        // Each CriticalPropertyType the checklist emits becomes a dialog through
        // showCriticalProperty.
        val disposable: Disposable = pcDialogsManager.getStateSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { criticalPropertyType -> showCriticalProperty(criticalPropertyType) },
                { /* errors are ignored */ })
        addDisposable(disposable)

        // The receiver is registered when its event stream is subscribed below.
        refreshTripCount()
        // Wraps the receiver's events source; handleNativeState turns InTrip and UserLogout events
        // into LiveData signals.
        val unitsUpdateStream: Disposable = Observable.create<VehicleEventReceiver.TripEvent2>(
            unitsUpdateHelper.events
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { tripEvent -> handleNativeState(tripEvent) },
                { /* errors are ignored */ })
        addDisposable(unitsUpdateStream)
    }

    /**
     * Other event types are ignored. Both this method and updateInTripState write inTripState, so
     * observers see whichever value was set last.
     */
    private fun handleNativeState(tripEvent: VehicleEventReceiver.TripEvent2?) {
        if (tripEvent == null) return
        when (tripEvent) {
            VehicleEventReceiver.TripEvent2.InTrip -> inTripState.setValue(true)
            VehicleEventReceiver.TripEvent2.UserLogout -> logoutSignal.setValue(true)
            else -> {}
        }
    }

    private fun showCriticalProperty(type: CriticalPropertyType) {
        // Posts only when the type differs from the one already held. Example: while Bluetooth is
        // shown, a second Bluetooth emission is dropped. After PropertyDismissCallback posts
        // Nothing, a later Bluetooth emission shows the dialog again. With no value yet, the safe
        // call yields null, so the first emission always posts.
        if (criticalProperty.getValue()?.type !== type) {
            criticalProperty.setValue(DialogDetails(type, PropertyDismissCallback(type)))
        }
    }

    private fun refreshTripCount() {
        // The cached discount may be missing; in that case the rate-app trip count is reset to 0
        // rather than left unchanged.
        val driverData = statsRepository.cachedDiscount.get() as DiscountItem?
        if (driverData != null) {
            // Only the count stored for this app's package is passed on.
            val ss = driverData.getCountForPackage(RateAppManager.getAppPackage())
            rateAppManager.setTripCount(ss)
        } else rateAppManager.setTripCount(0)
    }

    override fun onCleared() {
        // The checklist was not passed to addDisposable, so it is released here separately.
        pcDialogsManager.dispose()
        super.onCleared()
    }

    fun getLogoutSignal(): LiveData<Boolean> {
        return logoutSignal
    }

    fun observeCriticalProperty(): LiveData<DialogDetails> {
        return criticalProperty
    }

    fun getDialogEvent(): LiveData<UpdateDialogData> {
        return dialogEvent
    }

    fun getInTripState(): LiveData<Boolean> {
        return inTripState
    }

    fun getConnectivity(): LiveData<Boolean> {
        return connectivity
    }

    fun getMessage(): LiveData<String> {
        return messageText
    }

    private val token: String
        get() = UserSession.userData.getUserToken()

    private fun updateConnectivity() {
        // Observers receive true when ConnectivityUtils reports no connection, and false
        // otherwise.
        connectivity.setValue(!ConnectivityUtils.isConnected())
    }

    val isLocationActive: Boolean
        get() = ServiceRegistry.flavorSourceRepository.isActive()

    val isDrivingEnabled: Boolean
        get() = TripRecordingManager.isBackgroundEnabled()

    fun syncLiveData() {
        ServiceRegistry.dataLoader.refresh()
    }

    fun observeDrivingEvents(): Observable<AgentData> {
        return ServiceRegistry.agentStore.observeData()
    }

    fun observeDriverStatistics(): Observable<DiscountItem> {
        return ServiceRegistry.discountsStore.observeDiscount()
    }

    fun observeDrivingStatistics(): Observable<DrivingStatistics> {
        return ServiceRegistry.recallStore.fetchStatistics()
    }

    fun observeTrips(): Observable<List<DriverData>> {
        return ServiceRegistry.driversStore.observeDrivers()
    }

    fun observeHistory(): Observable<List<VehicleData>> {
        return ServiceRegistry.vehiclesStore.getVehicles()
    }

    /**
     * Falls back to an empty list when the store has no latest items.
     */
    val vehicles: List<VehicleData>
        get() = ServiceRegistry.vehiclesStore.getLatestItems() ?: emptyList()

    val isSyncEnabled: Boolean
        get() = ServiceRegistry.profileStore.isReady()

    fun logAnalytics(type: AnalyticsEvent.Type, category: String, action: String, label: String, description: String?) {
        ServiceRegistry.getAnalyticsService().log(
            type, category, action, label,
            description
        )
    }

    private fun updateInTripState() {
        // On resume, the in-trip flag mirrors whether background trip recording is enabled.
        inTripState.setValue(this.isDrivingEnabled)
    }

    private fun updateRatingState() {
        // Only logs the current rate-app feature flag; it changes no LiveData.
        pingManager.logMessage(
            PingManager.EventType.rate_app_choice,
            "state: " + (if (AppContainer.getInstance().configRepository.config.uiFeatures.rateApp.isEnabled) "enabled" else "disabled")
        )
    }

    inner class MainScreenObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    updateConnectivity()
                    updateInTripState()
                    updateRatingState()
                    // The checklist is checked at once and again after a delay only while
                    // background recording is off. With recording on, resume leaves the checklist
                    // alone here.
                    if (!isDrivingEnabled) {
                        pcDialogsManager.refreshSource()
                        pcDialogsManager.refreshDelayed()
                    }
                    // On one device brand, when battery optimisations still apply, one more
                    // delayed checklist refresh is posted to the main looper 1050 ms later. This
                    // happens regardless of the recording check above.
                    if (!BluetoothSupport.utils.isIgnoringBatteryOptimizations(ServiceLocator3.appContext) && DeviceUtils.isBrand(
                            "xiaomi"
                        )
                    ) {
                        Handler(Looper.getMainLooper()).postDelayed(
                            Runnable { refreshDelayed() },
                            1050
                        )
                    }
                }

                else -> {}
            }
        }

        /**
         * Gives the posted Runnable a way to reach the checklist through the observer.
         */
        fun refreshDelayed() {
            pcDialogsManager.refreshDelayed()
        }
    }

    /**
     * Tied to one CriticalPropertyType, so that dismissal marks that exact type done.
     */
    inner class PropertyDismissCallback(private val type: CriticalPropertyType) : DialogListener {
        override fun onDismiss() {
            // Posting Nothing first clears the current dialog, so showCriticalProperty will accept
            // this same type again if the refresh emits it again.
            criticalProperty.setValue(DialogDetails(CriticalPropertyType.Nothing, null))
            pcDialogsManager.markDone(type)
            pcDialogsManager.refreshDelayed()
        }

        override fun onAction() {
            // The action path only clears the dialog; it neither marks the type done nor schedules
            // a refresh.
            criticalProperty.setValue(DialogDetails(CriticalPropertyType.Nothing, null))
        }
    }
}
