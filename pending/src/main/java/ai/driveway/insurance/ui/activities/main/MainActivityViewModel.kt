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
import unnamed.ConfigManager
import unnamed.ConnectivityUtils
import unnamed.CriticalPropertyType
import unnamed.DeviceInfo
import unnamed.DeviceUtils
import unnamed.DialogDetails
import unnamed.DialogListener
import unnamed.DriverData
import unnamed.DriverStatistics
import unnamed.MapSettings
import unnamed.PermissionChecklist
import unnamed.PingManager
import unnamed.RateAppManager
import unnamed.ServiceLocator
import unnamed.ServiceRegistry
import unnamed.SingleLiveEvent
import unnamed.StatisticsRepository
import unnamed.TripRecordingManager
import unnamed.UpdateDialogData
import unnamed.VehicleEventReceiver
import unnamed.cs1
import unnamed.la0
import unnamed.to1
import unnamed.w6

class MainActivityViewModel : BaseViewModel() {
    private val pcDialogsManager: PermissionChecklist = PermissionChecklist(ComplianceStateMonitor())
    private val statsRepository: StatisticsRepository = ServiceRegistry.getDiscountsStore()
    private val rateAppManager: RateAppManager = RateAppManager.getInstance()
    private val pingManager: PingManager = PingManager.getInstance()
    private val unitsUpdateHelper: VehicleEventReceiver = VehicleEventReceiver()
    val screenObserver: MainScreenObserver = MainScreenObserver()

    /**
     * Maps each tapped alert type to the dialog it opens. Types with no branch do nothing. The
     * lambda reads criticalProperty and dialogEvent only when a tap arrives, so declaring them
     * further down is fine.
     */
    val dialogCallback: AlertListAdapter.OnAlertClickListener = AlertListAdapter.OnAlertClickListener { alertType: Alert.Type? ->
        when (alertType) {
            Alert.Type.LOCATION_DISABLED -> {
                pingManager.logIfEnabled(PingManager.EventType.location_dialog, "alert tap")
                criticalProperty.o(DialogDetails(CriticalPropertyType.Location_Services, null))
            }

            Alert.Type.MANDATORY_PERMISSION -> {
                pingManager.logIfEnabled(PingManager.EventType.permissions, "alert tap")
                // Only this tapped alert passes a PropertyDismissCallback, so dismissing it marks
                // the permission dismissed and schedules a recheck. The other branches pass null.
                criticalProperty.o(
                    DialogDetails(
                        CriticalPropertyType.Permission_Mandatory,
                        PropertyDismissCallback(CriticalPropertyType.Permission_Mandatory)
                    )
                )
            }

            Alert.Type.AUTO_RESET_PERMISSION -> {
                pingManager.logIfEnabled(PingManager.EventType.permissions, "alert tap")
                criticalProperty.o(DialogDetails(CriticalPropertyType.AutoResetPermission, null))
            }
            Alert.Type.BATTERY_OPTIMIZATION_MODE ->
                criticalProperty.o(DialogDetails(CriticalPropertyType.Battery_Optimization, null))

            Alert.Type.BT_DISABLED -> criticalProperty.o(DialogDetails(CriticalPropertyType.Bluetooth, null))
            Alert.Type.WIFI_DISABLED -> criticalProperty.o(DialogDetails(CriticalPropertyType.Wifi, null))
            Alert.Type.WIFI_SCAN_DISABLED -> criticalProperty.o(
                DialogDetails(
                    CriticalPropertyType.Wifi_Scanning,
                    null
                )
            )
            Alert.Type.NOTIFICATIONS_DISABLED -> criticalProperty.o(
                DialogDetails(
                    CriticalPropertyType.Notifications,
                    null
                )
            )
            Alert.Type.AIRPLANE_MODE -> criticalProperty.o(DialogDetails(CriticalPropertyType.Airplane, null))
            Alert.Type.OS_VERSION_NOT_SUPPORTED -> criticalProperty.o(
                DialogDetails(
                    CriticalPropertyType.UnsupportedOs,
                    null
                )
            )

            Alert.Type.NEW_APP_VERSION -> {
                // With no cached settings there is nothing to show, so the tap is dropped without
                // a dialog.
                val dData = CachedSettingsStore.getData()
                if (dData == null) {
                    return@OnAlertClickListener
                }
                dialogEvent.o(UpdateDialogData(dData, object : DialogListener {
                    override fun onAction() {
                        ServiceRegistry.getAnalyticsService().log(
                            AnalyticsEvent.Type.user_action, "home", "info", "tap",
                            "sgnl2_pop_yes_tapped"
                        )
                        // Accepting posts the message from the same cached data that built the
                        // dialog.
                        messageText.o(dData.getMessage())
                    }

                    override fun onDismiss() {
                        ServiceRegistry.getAnalyticsService().log(
                            AnalyticsEvent.Type.user_action, "home", "info", "tap",
                            "sgnl2_pop_no_tapped"
                        )
                    }
                }))
            }

            Alert.Type.APP_LOCK_DISABLED -> {
                criticalProperty.o(
                    DialogDetails(
                        CriticalPropertyType.AppLock,
                        object : DialogListener {
                            // Action and dismiss both request a units update, so compliance is
                            // rechecked whichever way the dialog closes.
                            override fun onAction() {
                                ValraZoSDK.getComplianceMonitor().requestUnitsUpdate()
                            }

                            override fun onDismiss() {
                                ValraZoSDK.getComplianceMonitor().requestUnitsUpdate()
                            }
                        })
                )
            }

            Alert.Type.AUTOSTART_DISABLED -> {
                criticalProperty.o(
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

    private val criticalProperty: to1<DialogDetails> =
        to1<DialogDetails>()

    private val connectivity: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()

    private val logoutSignal: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()

    private val inTripState: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()

    private val messageText: SingleLiveEvent<String> = SingleLiveEvent<String>()

    /**
     * Callbacks from both streams run on the scheduler from w6.a(). The error callbacks discard
     * errors.
     */
    init {
        val disposable: la0 = pcDialogsManager.getChannel()
            .i(w6.a())
            .m(
                { criticalPropertyType -> showCriticalProperty(criticalPropertyType) },
                { /* errors are ignored */ })
        addDisposable(disposable)

        // The receiver is registered before its event stream is subscribed below.
        unitsUpdateHelper.register()
        refreshTripCount()
        val unitsUpdateStream: la0 = cs1.h<VehicleEventReceiver.TripEvent>(
            unitsUpdateHelper.observeEvents()
        )
            .i(w6.a())
            .m(
                { tripEvent -> handleNativeState(tripEvent) },
                { /* errors are ignored */ })
        addDisposable(unitsUpdateStream)
    }

    private fun handleNativeState(tripEvent: VehicleEventReceiver.TripEvent?) {
        // A null event and any event other than InTrip or UserLogout change nothing.
        if (tripEvent == null) return
        when (tripEvent) {
            VehicleEventReceiver.TripEvent.InTrip -> inTripState.o(true)
            VehicleEventReceiver.TripEvent.UserLogout -> logoutSignal.o(true)
            else -> {}
        }
    }

    private fun showCriticalProperty(type: CriticalPropertyType) {
        // CriticalPropertyType values are compared by identity. The same type is not posted again
        // while it is the current value. Once a dismiss resets the value to Nothing, that type can
        // be shown again.
        if (criticalProperty.getValue()?.getType() !== type) {
            criticalProperty.o(DialogDetails(type, PropertyDismissCallback(type)))
        }
    }

    private fun refreshTripCount() {
        // Reads the current statistics once, at construction. With no statistics the trip count is
        // set to 0.
        val driverData = statsRepository.observe().f() as DriverStatistics?
        if (driverData != null) {
            val ss = driverData.getTripCount(token)
            rateAppManager.setTripCount(ss)
        } else rateAppManager.setTripCount(0)
    }

    /**
     * The permission checklist is disposed before the base class clears.
     */
    override fun onCleared() {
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

    /**
     * The token is read again on every access, so it follows the current session.
     */
    private val token: String
        get() = ServiceLocator.getAppContext().getSessionToken()

    private fun updateConnectivity() {
        // The value is negated, so observers receive true when there is no connection.
        connectivity.o(!ConnectivityUtils.isConnected())
    }

    val isLocationActive: Boolean
        get() = ServiceRegistry.getFlavorSourceRepository().isReady()

    val isDrivingEnabled: Boolean
        get() = TripRecordingManager.getInstance().isBackgroundEnabled()

    fun syncLiveData() {
        ServiceRegistry.getTripStore().sync()
    }

    fun observeDrivingEvents(): cs1<AgentData> {
        return ServiceRegistry.getAgentStore().sync()
    }

    fun observeDriverStatistics(): cs1<DriverStatistics> {
        return ServiceRegistry.getDiscountsStore().observe()
    }

    fun observeDrivingStatistics(): cs1<DrivingStatistics> {
        return ServiceRegistry.getWeeklyStatsStore().observe()
    }

    fun observeTrips(): cs1<MutableList<DriverData?>?> {
        return ServiceRegistry.getDriversStore().observe()
    }

    fun observeHistory(): cs1<MutableList<MapSettings?>?> {
        return ServiceRegistry.getVehiclesStore().observeAll()
    }

    val vehicles: MutableList<MapSettings?>
        get() = ServiceRegistry.getVehiclesStore().getAll()

    val isSyncEnabled: Boolean
        get() = ServiceRegistry.getProfileStore().isReady()

    fun logAnalytics(type: AnalyticsEvent.Type?, category: String?, action: String?, label: String?, description: String?) {
        ServiceRegistry.getAnalyticsService().log(
            type, category, action, label,
            description
        )
    }

    private fun updateInTripState() {
        inTripState.o(this.isDrivingEnabled)
    }

    /**
     * Logs the rate-app popup setting as the text "enabled" or "disabled".
     */
    private fun updateRatingState() {
        pingManager.logIfEnabled(
            PingManager.EventType.rate_app_choice,
            "state: " + (if (ConfigManager.getInstance().getConfig().getFeatures().getRateApp().getPopup().isEnabled()) "enabled" else "disabled")
        )
    }

    /**
     * Only ON_RESUME does anything. Every other lifecycle event is ignored.
     */
    inner class MainScreenObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    updateConnectivity()
                    updateInTripState()
                    updateRatingState()
                    // Permission checks run only while background driving is off. An immediate
                    // refresh is followed by a delayed one.
                    if (!isDrivingEnabled) {
                        pcDialogsManager.refresh()
                        pcDialogsManager.refreshDelayed()
                    }
                    // On xiaomi-brand devices that are not exempt from battery optimization, a
                    // further delayed refresh is posted 1050 ms later on the main looper.
                    if (!DeviceUtils.isIgnoringBatteryOptimizations(ServiceLocator.getContext()) && DeviceInfo.isBrand(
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

        fun refreshDelayed() {
            pcDialogsManager.refreshDelayed()
        }
    }

    inner class PropertyDismissCallback(private val type: CriticalPropertyType) : DialogListener {
        override fun onDismiss() {
            // Both outcomes reset the dialog to Nothing. Dismissing also marks the type dismissed
            // before the recheck is scheduled, so the checklist sees the dismissal.
            criticalProperty.o(DialogDetails(CriticalPropertyType.Nothing, null))
            pcDialogsManager.markDismissed(type)
            pcDialogsManager.refreshDelayed()
        }

        override fun onAction() {
            criticalProperty.o(DialogDetails(CriticalPropertyType.Nothing, null))
        }
    }
}
