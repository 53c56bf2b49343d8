/*
 * Turns a finished trip's Bluetooth and Wi-Fi events into candidate car connections, then walks
 * the driver through confirming which vehicle each one belongs to. onTripUpdated builds connection
 * items with connected durations and keeps those that are long enough and either new or previously
 * ignored. It then asks filterApi which Bluetooth devices are cars and uploads one copy per
 * vehicle through connectionRepo. When the upload succeeds, handleCompletedConnections records the
 * first item and a timestamp as the pending connection and shows it through the weakly held UI
 * controller or as a notification. The other TripEventListener callbacks read that pending
 * connection (their !! calls need one), update the status of the stored rows and save them, and
 * clearPendingState ends the flow.
 */
package unnamed

import ai.driveway.insurance.ui.activities.main.MainActivity
import android.app.PendingIntent
import android.content.Intent
import com.pririvia.core.driving.helpers.BaseTripData
import com.pririvia.sdk.ValraZoSDK
import com.pririvia.sdk.model.TripData
import com.earnix.android.drive_it.R
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.PingManager.EventType

class CarConnectionManager(
    private val connectionRepo: LocalDataSync,
    private val wifiUtils: WifiUtils,
    private val config: AppConfig?,
    private val filterApi: ConnectionsSource,
) : TripEventListener {
    /**
     * Held weakly so the manager does not keep a screen alive. It stays uninitialized until
     * onStateChanged runs, and the methods that reach it without an isInitialized check expect it
     * to be set.
     */
    private lateinit var mCarConnectionUiController: WeakReference<SyncListener>
    /**
     * True once the result was shown directly on a foreground screen, so onStart does not show it
     * again. The notification path sets it to false, and clearPendingState leaves it unchanged.
     */
    private var landingPageShown = false

    /**
     * Screens send back positions in this list (onProgress, onScoreChanged, onSpeedChanged), so an
     * index refers to the id-sorted order that was handed out with onResult.
     */
    var vehiclesList: List<VehicleData> = Collections.synchronizedList(emptyList<VehicleData>())

    init {
        // Each emission from the vehicles store replaces the list with a new one sorted by vehicle
        // id, so positions can shift whenever the store emits.
        ServiceRegistry.vehiclesStore.getVehicles().subscribe { list ->
            vehiclesList = list.sortedWith(compareBy { vehicle -> vehicle.id })
        }
    }

    /**
     * Filters device connections based on duration threshold and connection history.
     * Includes devices that are either new or previously ignored.
     *
     * @param observedConnections List of currently observed device connections
     * @param storedConnections List of previously stored connections to check against
     * @param tripDuration Total trip duration used as reference point
     * @param configMinPercent Minimum duration percentage threshold from config (0-100)
     * @return List of filtered connections meeting the criteria
     */
    fun filterConnections(
        observedConnections: List<ConnectionItem>,
        storedConnections: List<ConnectionItem>,
        tripDuration: Int,
        configMinPercent: Int
    ): List<ConnectionItem> {
        val filteredConnections = mutableListOf<ConnectionItem>()
        // The threshold is a float fraction of the trip. A tripDuration of 600 with
        // configMinPercent 25 gives 150, so a durationValue of 200 passes and exactly 150 does
        // not, because the comparison is strict.
        observedConnections.forEach { obsItem ->
            val isDurationGreater =
                obsItem.durationValue > tripDuration * (configMinPercent / 100f)
            val isItemNew = !storedConnections.any { it.address == obsItem.address }
            // A stored row with the same address but any status other than IGNORED makes the item
            // neither new nor ignored, so connections that were already confirmed or rejected drop
            // out.
            val isIgnored =
                storedConnections.any { it.address == obsItem.address && it.status == ConnectionStatus.IGNORED.status }
            if (isDurationGreater && (isItemNew || isIgnored)) {
                filteredConnections.add(obsItem)
            }
        }
        return filteredConnections
    }

    /**
     * Collect unique BT devices
     */
    private fun collectBtDevices(btEvents: List<DeviceListPayload>): MutableList<BluetoothDevice3> {
        val btConnections = mutableListOf<BluetoothDevice3>()
        for (event in btEvents) {
            for (btDevice in event.devices) {
                // Devices match on address or on name, so the first device seen wins and any later
                // one sharing either value is skipped. Devices with a null or empty address are
                // never kept.
                if (btConnections.find { it.sameDevice(btDevice) } == null) {
                    if (!btDevice.address.isNullOrEmpty()) {
                        btConnections.add(btDevice)
                    }
                }
            }
        }
        return btConnections
    }

    /**
     * Determine the type of BT device
     */
    private fun deviceType(device: BluetoothDevice3): ConnectionType {
        // Items typed CAR here skip the API check in onTripUpdated; BLUETOOTH items are sent to
        // filterApi.
        return if (BluetoothConnectionHandler.isCarDeviceClass(device.deviceClass.toInt()))
            ConnectionType.CAR else ConnectionType.BLUETOOTH
    }

    /**
     * Get a distinct list of Wifi
     */
    private fun distinctWifiEvents(wifiEvents: List<ConnectivityEvent>): MutableList<ConnectivityEvent> {
        val connections = mutableListOf<ConnectivityEvent>()
        for (wifiEvent in wifiEvents) {
            // Duplicates are checked only against networks already kept, matching on BSSID or
            // SSID, so the earliest event of each network is the one kept.
            val duplicate = connections.find { it.sameNetwork(wifiEvent) } != null
            val isIgnored = wifiUtils.isIgnoredNetwork(wifiEvent.ssid, wifiEvent.bssid)
            // Events without a BSSID and networks that wifiUtils reports as ignored are left out
            // here. They still take part in the duration walk in buildWifiConnections, which reads
            // the full event list.
            if (!duplicate && !wifiEvent.bssid.isNullOrEmpty() && !isIgnored) {
                connections.add(wifiEvent)
            }
        }
        return connections
    }

    /**
     * Build a list of connections based on all events
     */
    fun buildConnections(eventList: List<BaseReport>): List<ConnectionItem> {
        // Only device-list payloads whose source is exactly "bluetooth" count, while every
        // ConnectivityEvent counts as Wi-Fi. Bluetooth items come before Wi-Fi items in the
        // result.
        val bluetoothConnections =
            eventList.filterIsInstance<DeviceListPayload>().filter { it.source == "bluetooth" }
        val bluetoothList = buildBtConnections(bluetoothConnections)
        val allConnections =
            eventList.filterIsInstance<ConnectivityEvent>()
        val wifiList = buildWifiConnections(allConnections)
        return bluetoothList + wifiList
    }

    /**
     * Measures how long each device was present by walking the events in order. An event listing
     * the device opens a span, the next event without it closes the span, and a span still open at
     * the end runs to the last event. Example: the device is present at 0 and 60, absent at 120,
     * and present at 180 and 240, giving 120 + 60 = 180.
     */
    private fun buildBtConnections(btEventList: List<DeviceListPayload>): List<ConnectionItem> {
        val btList = mutableListOf<ConnectionItem>()
        val allDevices = collectBtDevices(btEventList)
        for (device in allDevices) {
            var isConnected = false
            // Always assigned before use, because every device from collectBtDevices appears in at
            // least one event. After the walk it holds the start of the last span, which becomes
            // the item's timestamp.
            lateinit var tempEvent: BaseReport
            var timeDiff = 0
            for (btEvent in btEventList) {
                val connectionsContainDevice = btEvent.devices.any { it.sameDevice(device) }
                when {
                    connectionsContainDevice && !isConnected -> {
                        tempEvent = btEvent
                        isConnected = true
                    }

                    !connectionsContainDevice && isConnected -> {
                        timeDiff += (btEvent.timestamp - tempEvent.timestamp).toInt()
                        isConnected = false
                    }
                }
            }
            if (isConnected) {
                timeDiff += (btEventList.last().timestamp - tempEvent.timestamp).toInt()
            }
            val type = deviceType(device)
            // Every new item starts with IGNORED status and an empty first field. Its duration is
            // the value filterConnections compares against the trip.
            val item = ConnectionItem(
                "",
                type.type,
                device.address ?: "",
                device.name ?: "",
                ConnectionStatus.IGNORED.status,
                tempEvent.timestamp,
                timeDiff
            )
            // make sure cars are added to the top of the list
            val index = if (type == ConnectionType.CAR) 0 else btList.size
            // Inserting at 0 puts each new car above the earlier ones, so cars come first in
            // reverse order of discovery and other devices follow in order.
            btList.add(index, item)
        }
        return btList
    }

    /**
     * Uses the same span walk as the Bluetooth version, but a match is by BSSID or SSID against
     * the event that opened the current span. Any other ConnectivityEvent closes the span,
     * including events that distinctWifiEvents left out.
     */
    private fun buildWifiConnections(wifiEventList: List<ConnectivityEvent>): List<ConnectionItem> {
        val wifiList = mutableListOf<ConnectionItem>()
        val allWifi = distinctWifiEvents(wifiEventList)
        for (connection in allWifi) {
            // Starting from the kept event means the first matching event in the list opens the
            // span.
            var tempEvent = connection
            var isConnected = false
            var timeDiff = 0
            for (connectionEvent in wifiEventList) {
                when {
                    connectionEvent.sameNetwork(tempEvent) && !isConnected -> {
                        tempEvent = connectionEvent
                        isConnected = true
                    }

                    !connectionEvent.sameNetwork(tempEvent) && isConnected -> {
                        timeDiff += (connectionEvent.timestamp - tempEvent.timestamp).toInt()
                        isConnected = false
                    }
                }
            }
            if (isConnected) {
                timeDiff += (wifiEventList.last().timestamp - tempEvent.timestamp).toInt()
            }
            // Unlike Bluetooth items, the timestamp here comes from the kept event, which is the
            // network's first appearance, not the start of the last span.
            val item = ConnectionItem(
                "",
                ConnectionType.WIFI.type,
                connection.bssid ?: "",
                connection.ssid ?: "",
                ConnectionStatus.IGNORED.status,
                connection.timestamp,
                timeDiff
            )
            wifiList.add(item)
        }
        return wifiList
    }

    /**
     * Only the per-vehicle copies are sent. On success the original list goes to
     * handleCompletedConnections on the main thread, and a failed update creates no pending state.
     */
    private fun uploadConnections(connections: MutableList<ConnectionItem>) {
        val connectionListWithVehicle = buildConnectionsForVehicles(connections, vehiclesList)
        connectionRepo.updateLocations(connectionListWithVehicle, object : SyncCallback {
            override fun onUpdateCompleted(updateSucceeded: Boolean) {
                if (updateSucceeded) {
                    CoroutineScope(Dispatchers.Main).launch {
                        handleCompletedConnections(connections)
                    }
                }
            }
        })
    }

    private fun showConfirmationNotification() {
        val context = AppContainer.getInstance().appContext
        // Opening the notification starts MainActivity in a fresh task and clears the existing
        // one.
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val contentIntent =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        // Uses notification id 113, the id that cancelNotification cancels. It passes the
        // car-awareness timeout converted from seconds to milliseconds, the same timeout onStart
        // uses for expiry.
        NotificationHelper.showResourceNotification(
            context,
            R.string.connection_confirmation_notification_title,
            R.string.connection_confirmation_notification_text,
            R.drawable.ic_car_aw_notif_icon,
            null,
            TimeUnit.SECONDS.toMillis(config!!.uiFeatures.carAwareness.timeoutSeconds),
            contentIntent,
            113,
        )
        ComplianceNotifier.sendLocalPushScheduled("connections", true, false, -1)
    }

    //region CarConnection
    @Synchronized
    private fun saveConnections(
        connections: List<ConnectionItem>,
        confirmOnSuccess: Boolean = false
    ) {
        // Synchronized on the manager. The controller hears onError before the save starts. In the
        // callback, a confirmOnSuccess save that succeeded calls onStart, and every other outcome
        // passes a message resource to onProgress.
        mCarConnectionUiController.get()?.onError()
        connectionRepo.saveLocations(connections, object : SyncCallback {
            override fun onUpdateCompleted(updateSucceeded: Boolean) {
                if (confirmOnSuccess && updateSucceeded) {
                    mCarConnectionUiController.get()?.onStart()
                } else {
                    val messageId = confirmationMessageRes(updateSucceeded)
                    mCarConnectionUiController.get()?.onProgress(messageId)
                }
                // Pending state is cleared whether or not the save succeeded, so a failed save
                // still ends the flow.
                clearPendingState()
            }
        })
    }

    //endregion CarConnection

    //region TripEventListener
    /** Show the pending connection confirmation, or expire it after the configured timeout */
    override fun onStart() {
        val lastSyncTime = connectionRepo.lastSyncTime
        val conn = connectionRepo.latestLocation
        // A lastSyncTime of 0 or a missing latestLocation means nothing is pending, and nothing
        // happens.
        if (lastSyncTime > 0 && conn != null) {
            cancelNotification()
            val carConfig = config!!.uiFeatures.carAwareness
            val isExpired = isExpired(
                currTime = System.currentTimeMillis(),
                storedTimestamp = lastSyncTime,
                configTimeout = TimeUnit.SECONDS.toMillis(carConfig.timeoutSeconds)
            )
            if (isExpired) {
                PingManager.getInstance().logMessage(EventType.debug, "car awareness flow expired")
                onStop()
                clearPendingState()
            } else if (!landingPageShown) {
                mCarConnectionUiController.get()
                    ?.onResult(conn.name, vehiclesList, shouldShowLanding(conn))
                PingManager.getInstance().logMessage(EventType.debug, "show Landing Page")
            }
        }
    }

    override fun onPause() {
        // Needs a pending connection. It drops the stored rows for that address and ends the flow
        // without saving any status.
        val conn = connectionRepo.latestLocation!!
        connectionRepo.clearLocations(conn.address)
        clearPendingState()
    }

    override fun onProgress(current: Int) {
        val conn = connectionRepo.latestLocation!!
        // current is a position in vehiclesList. Only rows for this address and the selected
        // vehicle are marked REJECTED; rows for other vehicles keep their status.
        val selectedVehicle = vehiclesList[current].id
        val localLocations =
            connectionRepo.locationDao.all()
                .filter { it.address == conn.address && it.vehicleId == selectedVehicle }.onEach {
                    it.status = ConnectionStatus.REJECTED.status
                }
        // The new status reaches storage only through this save.
        saveConnections(localLocations)
    }

    override fun onResume() {
        val conn = connectionRepo.latestLocation!!
        // Offers the first vehicle in id order at position 0 with a false flag, where
        // onScoreChanged passes true.
        val carName = vehiclesList[0].name
        mCarConnectionUiController.get()?.onItem(conn.name, carName, 0, false)
    }

    override fun onReset() {
        // This check lets onReset work even when no controller was ever attached.
        if (::mCarConnectionUiController.isInitialized) {
            mCarConnectionUiController.get()?.onStart()
        }
        cancelNotification()
        clearPendingState()
    }

    override fun onScoreChanged(current: Int) {
        val conn = connectionRepo.latestLocation!!
        // -1 stands for no vehicle and is sent with an empty car name. Any other value must be a
        // valid index into vehiclesList.
        val carName = if (current == -1) "" else vehiclesList[current].name
        mCarConnectionUiController.get()?.onItem(conn.name, carName, current, true)
    }

    override fun onSpeedChanged(current: Int) {
        val conn = connectionRepo.latestLocation!!
        val connectionLocations =
            connectionRepo.locationDao.all().filter { it.address == conn.address }
        // -1 rejects the connection for every vehicle. Any other position confirms it for that
        // vehicle only and leaves the other vehicles' rows unchanged.
        if (current == -1) {
            connectionLocations.forEach {
                it.status = ConnectionStatus.REJECTED.status
            }
            saveConnections(connectionLocations)
        } else {
            val selectedVehicle = vehiclesList[current].id
            val localLocations =
                connectionRepo.locationDao.all()
                    .filter { it.address == conn.address && it.vehicleId == selectedVehicle }.onEach {
                        it.status = ConnectionStatus.CONFIRMED.status
                    }
            saveConnections(localLocations)
        }
    }

    override fun onTripUpdated(tripData: TripData) {
        PingManager.getInstance().logMessage(EventType.debug, "processDeviceConnections")
        val carConfig = config!!.uiFeatures.carAwareness
        val configConditionsMet =
            shouldProcessTrips(carConfig.enabled, carConfig.activeAfterTripsCount)
        if (!configConditionsMet) {
            return
        }
        PingManager.getInstance().logMessage(EventType.debug, "configConditionsMet")
        // The cast expects a BaseTripData and throws ClassCastException otherwise. Its
        // matchedPoints supply the events.
        val baseTripData = tripData as BaseTripData
        val allConnections =
            buildConnections(baseTripData.matchedPoints)
        val storedConnections = connectionRepo.locationDao.all()
        val filteredConnections = filterConnections(
            observedConnections = allConnections,
            storedConnections = storedConnections,
            tripDuration = baseTripData.duration,
            configMinPercent = carConfig.minPercent
        )
        PingManager.getInstance().logMessage(
            EventType.debug,
            "allConnections: ${allConnections.size}, filteredConnections: ${filteredConnections.size}"
        )
        // The API call is a suspend function, so the rest runs in an IO coroutine. The final list
        // is ordered cars, then API-confirmed Bluetooth devices, then Wi-Fi, so a car becomes the
        // offered connection whenever there is one.
        CoroutineScope(Dispatchers.IO).launch {
            val connectionList =
                filterBtApiCall(filteredConnections.filter { it.type == ConnectionType.BLUETOOTH.type })
            PingManager.getInstance().logMessage(
                EventType.debug,
                "filterBtListResponse.list.size: ${connectionList.list.size}"
            )
            val listOfFilteredBtCars = connectionList.list.filter { it.type == "car" }
            PingManager.getInstance().logMessage(
                EventType.debug,
                "listOfFilteredBtCars.size: ${listOfFilteredBtCars.size}"
            )
            val finalConnList = mutableListOf<ConnectionItem>()
            //add all car connection from previous list
            finalConnList.addAll(filteredConnections.filter { it.type == ConnectionType.CAR.type })
            //add all Bt devices that are cars after filtering with API
            for (btItem in listOfFilteredBtCars) {
                // first throws NoSuchElementException unless the response item matches a sent item
                // on both address and name.
                val connectionItem =
                    filteredConnections.first { btItem.address == it.address && btItem.name == it.name }
                finalConnList.add(connectionItem)
            }
            //add all WI-FI connections
            finalConnList.addAll(filteredConnections.filter { it.type == ConnectionType.WIFI.type })
            // Nothing is uploaded when no connection survives, so no pending state is created.
            if (finalConnList.isNotEmpty()) {
                uploadConnections(finalConnList)
            }
        }
    }

    override fun onFinish() {
        // Marks every row for the pending address UNDETERMINED. With confirmOnSuccess, a
        // successful save gives the controller onStart instead of a message.
        val conn = connectionRepo.latestLocation!!
        val localLocations =
            connectionRepo.locationDao.all().filter { it.address == conn.address }.onEach {
                it.status = ConnectionStatus.UNDETERMINED.status
            }
        saveConnections(localLocations, true)
    }
    //endregion TripEventListener

    fun buildConnectionsForVehicles(
        connections: MutableList<ConnectionItem>,
        vehicleList: List<VehicleData>
    ): MutableList<ConnectionItem> {
        // Produces one copy per connection and vehicle, grouped by connection. For example, 2
        // connections and 3 vehicles give 6 items, and an empty vehicle list gives an empty
        // result.
        val connectionsForVehicles = mutableListOf<ConnectionItem>()
        for (connection in connections) {
            for (vehicle in vehicleList) {
                connectionsForVehicles.add(connection.copy().apply { vehicleId = vehicle.id })
            }
        }
        return connectionsForVehicles
    }

    private fun handleCompletedConnections(connections: MutableList<ConnectionItem>) {
        if (connections.isEmpty()) {
            return
        }
        // Only the first connection becomes the pending one the driver is asked about. The others
        // were uploaded but are not shown.
        val conn = connections[0]
        val controller =
            if (::mCarConnectionUiController.isInitialized) mCarConnectionUiController.get() else null
        // A direct result needs both a foreground app and a live controller. Otherwise the driver
        // gets a notification, and onStart shows the result later.
        if (ServiceLocator.instance.backgroundStateObserver.isForeground() && controller != null) {
            controller.onResult(
                conn.name,
                vehiclesList,
                shouldShowLanding(conn)
            )
            landingPageShown = true
        } else {
            landingPageShown = false
            showConfirmationNotification()
        }
        // These two values form the pending state that onStart checks and the other callbacks read
        // through latestLocation.
        connectionRepo.lastSyncTime = System.currentTimeMillis()
        connectionRepo.addLocation(conn)
    }

    /** Clear last confirmation state */
    fun clearPendingState() {
        // Zero and null together make onStart see nothing pending.
        connectionRepo.lastSyncTime = 0
        connectionRepo.addLocation(null)
    }

    /** Cancel the notification */
    fun cancelNotification() {
        // 113 is the id used by showConfirmationNotification.
        NotificationHelper.cancelNotification(113)
        ComplianceNotifier.sendLocalPushRemoved("connections")
    }

    //region Car Awareness Filter
    /**
     * Make API call to filter the given BT list and return the filtered list.
     * 1. Car List
     * 2. BT Devices list
     */
    private suspend fun filterBtApiCall(btListCarFilter: List<ConnectionItem>): FilterResponse {
        // Each Bluetooth item is sent as its name and address. An empty list returns an empty
        // response without a request, and a null result from fetchConnections is also treated as
        // empty.
        val listToSend = mutableListOf<FilterItem>()
        for (conn in btListCarFilter) {
            listToSend.add(FilterItem(conn.name, conn.address))
        }
        if (listToSend.isEmpty()) {
            // the list is empty no need to make the request
            return FilterResponse(emptyList())
        }
        return filterApi.fetchConnections(FilterRequest(listToSend)) ?: FilterResponse(emptyList())
    }
    //endregion Car Awareness Filter

    private fun confirmationMessageRes(updateSucceeded: Boolean): Int {
        return if (updateSucceeded) {
            R.string.connection_confirmed_screen_wont_ask_text
        } else {
            R.string.network_error_permanent_message_text
        }
    }

    private fun shouldShowLanding(connection: ConnectionItem): Boolean {
        // The landing page is shown once countLocations reports at least two entries for the
        // address.
        return connectionRepo.countLocations(connection.address) >= 2
    }

    private fun clearRepo() {
        connectionRepo.fetchAndSyncLocalData()
    }

    private fun ConnectivityEvent.sameNetwork(wifi: ConnectivityEvent): Boolean {
        // Two events count as one network when either the BSSID or the SSID matches, so access
        // points sharing an SSID merge.
        return this.bssid == wifi.bssid || this.ssid == wifi.ssid
    }

    override fun onStop() {
        // Closes the flow on screen. onStart calls this when a pending confirmation has expired.
        mCarConnectionUiController.get()?.onComplete()
    }

    /**
     * Shows this flow on a screen: the manager's UI calls go to the handler's dialogs (null
     * detaches, and the confirmation then goes out as a notification only).
     */
    fun attachUiController(handler: CarConnectionHandler?) {
        if (handler == null) {
            // clear() empties the weak reference but leaves the property initialized, so later
            // get() calls return null instead of throwing.
            if (::mCarConnectionUiController.isInitialized) mCarConnectionUiController.clear()
            return
        }
        // The screen holds the handler, so the weak reference lives as long as the screen.
        onStateChanged(handler)
    }

    /** A screen came back: show the pending confirmation again, or expire it (see onStart). */
    fun refresh() {
        onStart()
    }

    override fun onStateChanged(controller: SyncListener) {
        // Replaces any earlier controller, and only a weak reference is kept.
        mCarConnectionUiController = WeakReference(controller)
    }

    private fun BluetoothDevice3.sameDevice(device: BluetoothDevice3?): Boolean {
        // A null device never matches; otherwise an equal address or an equal name is enough.
        return if (device == null) {
            return false
        } else (this.address == device.address || this.name == device.name)
    }

    private fun shouldProcessTrips(enabled: Boolean, activeAfterTripsCount: Int): Boolean {
        // The comparison is strict: with an activeAfterTripsCount of 3, a trip count of 4 passes
        // and 3 does not.
        return enabled && ValraZoSDK.getDrivingStatistics().numberOfTrips > activeAfterTripsCount
    }

    private fun isExpired(currTime: Long, storedTimestamp: Long, configTimeout: Long): Boolean {
        // The bound is inclusive. Example: with a 300-second timeout (300000 ms), a value stored
        // at 1000000 and checked at 1300000 differs by exactly 300000 and counts as expired.
        return currTime - storedTimestamp >= configTimeout
    }

    companion object {
        /** The manager for the signed-in driver's enrollment, on the server's car connections. */
        @JvmStatic
        fun create(context: android.content.Context): CarConnectionManager {
            // Ties the repository to the enrollment id and storage from ServiceLocator3 and the
            // Bluetooth filter to StoredCarListSource. config is passed through as the config
            // repository holds it.
            val locator = ServiceLocator3
            val repo = CarConnectionRepo(
                locator.userData.enrollmentId, locator.storageManager, locator.gson,
                CarConnectionApiImpl(locator.networkManager),
            )
            return CarConnectionManager(repo, WifiUtils(), AppContainer.getInstance().configRepository.config, StoredCarListSource())
        }
    }
}
