/*
 * Runs one driving session from setup to teardown. Construction shows a notification, updates
 * battery state and clears temp files. start2 then builds the data sources and either records at
 * once or first runs start detection. Once driving is found, crash and stop detection start. Stop
 * detection calls handleTripEnd, which discards the trip or dumps its data and continues to
 * endTrip. endTrip then restarts long-trip detection, stops the service, or waits on a watchdog
 * while a crash check runs. The lateinit and nullable fields are filled in the order beginTracking
 * follows, and later steps read them.
 */
package unnamed

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.pririvia.sdk.model.TripEndReason
import com.pririvia.sdk.model.TripType
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject
import unnamed.GeoFenceUpdates.GeoUpdateReason
import unnamed.PingManager.EventType

/**
 * Only Builder can call the private constructor, and Builder refuses to build until every
 * dependency is set.
 */
class TripController private constructor(
    val context: Context,
    val config: ConfigSettings,
    val fileManager: DrivingFileManager,
    val storageManager: KeyValueStorage,
    val networkManager: NetworkManager,
    val deviceManager: LocationProvider3,
    private val deviceEventsProvider: DeviceStateSource,
    val locationProvider: LocationProvider2,
    private val sensorProvider: SensorProvider,
    private val executionListener: ServiceCallbacks
) {

    /**
     * Assigned in start2 before beginTracking. Nearly every method reads it, so calling them
     * before start2 throws UninitializedPropertyAccessException.
     */
    private lateinit var startState: TripContext
    /**
     * Assigned by prepareDataCollector during startDataCollection. handleTripEnd, endTrip and the
     * start-detector stop path all use it.
     */
    private lateinit var dataCollector: TripRecorder
    /**
     * Created in beginTracking before prepareDataCollector runs. The collector's provider and both
     * detectors read it through getters.
     */
    private lateinit var stepCounterDataSource: LocationServiceControl
    private lateinit var activityRecognitionDataSource: LifecycleCallback
    /**
     * Stays null until trip tracking starts, so on the detection-only path every use is guarded by
     * a null check.
     */
    private var crashDetector: CrashDetectionManager? = null
    /**
     * Set just before detection starts. Manual-stop requests reach it through registerStopReceiver
     * and setDataMode, and they do nothing while it is null.
     */
    private var stopDetector: TripDetector? = null
    private lateinit var tripStartDetector: TripStartDetector
    /**
     * Holds the TripRecord2 built in prepareTripDataSource. The finishing path, the upload
     * callback and sendTripEventData read its last location, pairs and start timestamp.
     */
    private lateinit var tripDataSource: EventSink2


    /**
     * One history buffer is shared by the collector, the crash detector and the sensor provider.
     * prepareTripDataSource sets its timestamp to the trip start.
     */
    private val sampleBuffer = SensorHistory2(120)
    /**
     * The init block calls startForegroundNotification, so this lazy value resolves during
     * construction.
     */
    private val notificationBuilderLazy = lazy(NotificationBuilderInitializer)
    private val notificationBuilder by notificationBuilderLazy

    /**
     * The Clock is resolved the first time a detector asks for clock() or getClock().
     */
    private val tripRecorderLazy = lazy(ProviderInitializer)
    private val tripRecorder by tripRecorderLazy

    /**
     * Resolved on first use, either when endTrip schedules the watchdog or when stopWatchdog
     * cancels it.
     */
    private val delayedTaskRunnerLazy = lazy(TimerInitializer)
    private val delayedTaskRunner by delayedTaskRunnerLazy

    /**
     * beginTracking sets it to true and onServiceDestroy clears it. start2 checks it under a lock
     * so a repeated start is ignored while a session runs.
     */
    private val running = AtomicBoolean(false)
    /**
     * Lateinit: if stopWatchdog runs before registerStopReceiver, reading it throws inside the try
     * in unregisterStopReceiver, and the catch swallows that.
     */
    private lateinit var localEventReceiver: BroadcastReceiver

    /**
     * Function objects passed to lazy(). Each resolves its dependency only on first access.
     */
    object NotificationBuilderInitializer : () -> SdkListener {
        override fun invoke(): SdkListener {
            return ServiceLocator3.getInstance().getApplicationApi()
        }
    }
    object ProviderInitializer : () -> Clock {
        override fun invoke(): Clock {
            return Clock.getFactory().create()
        }
    }
    object TimerInitializer : () -> StopTripScheduler {
        override fun invoke(): StopTripScheduler {
            return StopTripScheduler()
        }
    }

    companion object {

    }

    /**
     * Runs at construction, before any start2 call. The notification shown here has the
     * non-tracking flag, and refreshForegroundNotification later replaces it.
     */
    init {
        startForegroundNotification()
        SdkUtils.updateBatteryState(context, config)
        fileManager.clearTempContent()

    }

    /**
     * Called by the stop detector's end listener. Data collection stops before the trip is
     * validated. If checkAndStopTrip returns true, the trip is discarded, and endTrip then runs
     * without the stopped notification. Otherwise the trip is finished and its data dumped first.
     */
    fun handleTripEnd(stopState: StopState) {
        if (crashDetector != null) {
            crashDetector!!.setTripState(stopState)
        }
        dataCollector.stopDataCollection()
        if (dataCollector.checkAndStopTrip()) {
            discardInvalidTrip(stopState)
        } else {
            finishTrip(stopState)
        }
    }

    /**
     * Builds the crash detector from the shared session state and registers its sensor listeners.
     * The host object gives it context, config and network access, plus a hook to tear the session
     * down.
     */
    private fun startCrashDetector() {
        val state = startState
        val sensors = sensorProvider
        val locations = locationProvider
        val collector = dataCollector
        val buffer = sampleBuffer
        val host = object : CrashDetectionManager.CrashDetectionHost {
            override fun getContext(): Context {
                return this@TripController.context
            }

            override fun getConfig(): ConfigSettings {
                return this@TripController.config
            }

            // Same teardown as the start detector's stop path: stop location and sensors, cancel
            // the watchdog and manual-stop receiver, stop collection, pause crash detection, then
            // stop the whole service.
            override fun onDetectionStopped() {
                PingManager.getInstance().logMessage(EventType.debug, "driving - crsh dtct , stp service")
                stopLocationAndSensors()
                stopWatchdog()
                dataCollector.stopDataCollection()
                if (crashDetector != null) {
                    crashDetector!!.pauseCrashDetection()
                }
                requestServiceStop()
            }

            override fun getRequestModule(): NetworkManager {
                return this@TripController.networkManager
            }
        }
        val detector = CrashDetectionManager(state, sensors, locations, collector, buffer, host)
        crashDetector = detector
        detector.registerSensorListeners()
    }

    /**
     * The provider's properties are getters, so the collector reads the controller's current field
     * values when it accesses them, not copies taken here. stepCounterDataSource must already
     * exist.
     */
    private fun prepareDataCollector() {
        PingManager.getInstance().logMessage(EventType.develop, "driving - prepare data clct")
        val state = startState
        val locations = locationProvider
        val sensors = sensorProvider
        val deviceEvents = deviceEventsProvider
        val buffer = sampleBuffer
        val provider = object : TripRecorder.ServiceProvider {
            override val context: Context
                get() = this@TripController.context

            override val tripSettings: ConfigSettings
                get() = this@TripController.config

            override val sensorSettings: KeyValueStorage
                get() = this@TripController.storageManager

            override val locationServiceControl: LocationServiceControl
                get() = this@TripController.stepCounterDataSource

            override val extraLocationProvider: LocationProvider3
                get() = this@TripController.deviceManager

            override val tripDataSource: EventSink2
                get() = this@TripController.tripDataSource

            override val drivingFileManager: DrivingFileManager?
                get() = this@TripController.fileManager
        }
        dataCollector = TripRecorder(state, locations, sensors, deviceEvents, buffer, provider)
    }

    /**
     * initialize() must run first so tripTimeStamp and tripId are filled before they are read
     * here. The record is built from the same timestamp the sample buffer gets.
     */
    private fun prepareTripDataSource() {
        startState.initialize()
        sampleBuffer.updateTimestamp(startState.tripTimeStamp)
        val tripTimeStamp = startState.tripTimeStamp
        val record = TripRecord2(tripTimeStamp)
        tripDataSource = record
        // The id is set through the concrete TripRecord2 type. Later fields go through the
        // EventSink2 interface the controller stores.
        record.tripId = startState.tripId
        tripDataSource.name = startState.previousTripId
        // Seeds the record with the position stored at the end of an earlier trip, or null if none
        // is stored.
        tripDataSource.lastLocation = getLastKnownLocation()
        tripDataSource.setState(startState)
    }

    /**
     * Clears the stored value under "ap_in_li" before detection starts. The detector is stored
     * before startTripDetection so a manual stop can reach it at once.
     */
    private fun startStopDetection() {
        saveActiveInfo(null)
        val state = startState
        val collector = dataCollector
        val locations = locationProvider
        val dependencies = object : TripDetector.TripDependencies {
            override fun context(): Context {
                return this@TripController.context
            }

            override fun config(): ConfigSettings {
                return this@TripController.config
            }

            override fun storage(): KeyValueStorage {
                return this@TripController.storageManager
            }

            override fun clock(): Clock {
                return this@TripController.tripRecorder
            }

            override fun locationService(): LocationServiceControl {
                return this@TripController.stepCounterDataSource
            }
        }
        val detector = TripDetector(state, collector, locations, dependencies)
        stopDetector = detector
        // The end listener leads straight into handleTripEnd, which starts the validate, finish or
        // discard path.
        detector.setTripEndListener(object : TripDetector.TripEndListener {
            override fun onTripEnded(stopState: StopState) {
                PingManager.getInstance().logMessage(EventType.develop, "driving - end detector ,stop detected : " + stopState.reason)
                handleTripEnd(stopState)
            }
        })
        detector.startTripDetection()
    }

    /**
     * Starts the phase that decides whether the user is driving. The provider lets the detector
     * start and stop location itself and read the step counter and activity sources.
     */
    private fun startTripStartDetection() {
        val state = startState
        val locations = locationProvider
        val provider = object : TripStartDetector.InternalProvider {
            override fun getContext(): Context {
                return this@TripController.context
            }

            override fun getConfig(): ConfigSettings {
                return this@TripController.config
            }

            override fun getStorageManager(): KeyValueStorage {
                return this@TripController.storageManager
            }

            override fun getClock(): Clock {
                return this@TripController.tripRecorder
            }

            override fun getStepCounterSource(): LocationServiceControl {
                return this@TripController.stepCounterDataSource
            }

            override fun startLocation() {
                this@TripController.locationProvider.start()
            }

            override fun stopLocation() {
                this@TripController.locationProvider.stop()
            }

            override fun getActivityRecognitionSource(): LifecycleCallback {
                return this@TripController.activityRecognitionDataSource
            }
        }
        val detector = TripStartDetector(state, locations, provider)
        tripStartDetector = detector
        detector.setListener(object : TripStartDetector.TripListener {
            // When driving is confirmed, location is switched to GPS_ACTIVE_PASSIVE before
            // tracking starts, so the trip records with that priority.
            override fun onTripStarted(reason: StopState.StopReason) {
                PingManager.getInstance().logMessage(EventType.develop, "driving - strt detect , driving found : " + reason)
                switchLocationMode(LocationPolicy.LocationPriority.GPS_ACTIVE_PASSIVE)
                startTripTracking()
            }

            // When no driving is found, the service shuts down with the same sequence the crash
            // detector host uses.
            override fun onTripStopped(reason: StopState.StopReason) {
                PingManager.getInstance().logMessage(EventType.develop,
                    "driving - strt detector ,driving not found : $reason")
                stopLocationAndSensors()
                stopWatchdog()
                dataCollector.stopDataCollection()
                if (crashDetector != null) {
                    crashDetector!!.pauseCrashDetection()
                }
                requestServiceStop()
            }
        })
        tripStartDetector.start()
    }

    /**
     * Reads a comma-separated value under "la_tr_en". With two fields the third constructor value
     * is 0.0. For example, "1.5,2.5" gives GeoPoint(1.5, 2.5, 0.0). The stored value must hold at
     * least two numeric fields, or parsing throws.
     */
    fun getLastKnownLocation(): GeoPoint? {
        var point: GeoPoint? = null
        val string = storageManager.getString("la_tr_en", null)
        if (string != null) {
            val parts = string.split(",").toTypedArray()
            point = GeoPoint(parts[0].toDouble(), parts[1].toDouble(), if (parts.size == 2) 0.0 else parts[2].toDouble())
        }
        return point
    }

    /**
     * Clearing the flag lets a later start2 begin a new session. The recording manager is set idle
     * unless it is recording.
     */
    fun onServiceDestroy() {
        running.set(false)
        TripRecordingManager.getInstance().setIdleUnlessRecording()
        PingManager.getInstance().logMessage(EventType.debug, "driving - service destroy")
    }


    /**
     * Order matters: the data source must exist before the collector that reads it, and the buffer
     * is attached to the sensor provider only after it starts.
     */
    private fun startDataCollection() {
        prepareTripDataSource()
        prepareDataCollector()
        locationProvider.start()
        sensorProvider.start()
        sensorProvider.setTestDataCollector(sampleBuffer)
    }

    /**
     * Logs the stop reason, then whether the app is in the background at trip end.
     */
    fun logTripStop(stopState: StopState) {
        PingManager.getInstance().logMessage(EventType.trip_stop, stopState.reason.toString())
        if (ServiceLocator3.getInstance().getBackgroundStateObserver().isBackground) {
            PingManager.getInstance().logMessage(EventType.foreground_state_change, "end trip: app is in background")
        } else {
            PingManager.getInstance().logMessage(EventType.foreground_state_change, "end trip: app is in foreground")
        }
    }

    /**
     * The crash detector needs dataCollector, so this runs only after startDataCollection. Stop
     * detection starts last, after listeners are told the trip started.
     */
    private fun startTripTracking() {
        refreshForegroundNotification()
        startCrashDetector()
        notifyTripStarted()
        startStopDetection()
    }

    /**
     * Full teardown of every source. Location is reset rather than only stopped, and the crash
     * detector is stopped, not just paused.
     */
    private fun stopSensorsAndSources() {
        locationProvider.reset()
        sensorProvider.stop()
        deviceEventsProvider.stop()
        stepCounterDataSource.stop()
        stepCounterDataSource.complete()
        activityRecognitionDataSource.complete()
        if (crashDetector != null) {
            crashDetector!!.stopCrashDetection()
        }
    }

    /**
     * Sends the local "t_st_br" broadcast and registers the trip with the recording manager under
     * startState's id and start time, with type NONE. The trip-state listener is then notified on
     * the main thread through a posted Handler.
     */
    private fun notifyTripStarted() {
        if (ServiceLocator3.getInstance().getBackgroundStateObserver().isBackground) {
            PingManager.getInstance().logMessage(EventType.foreground_state_change, "bg")
        } else {
            PingManager.getInstance().logMessage(EventType.foreground_state_change, "fg")
        }
        PingManager.getInstance().logMessage(EventType.debug,
            "shorten time: " + config.tripDetection.longTripConfig.tripEndTimeoutSec
        )
        val intent = Intent("t_st_br")
        BroadcastSender.getInstance(context).sendBroadcast(intent)
        val tripManager = TripRecordingManager.getInstance()
        val recordingMode = startState.isRecordingMode()
        tripManager.startTrip(recordingMode, true, null, startState.tripId)
        val tripTimeManager = TripRecordingManager.getInstance()
        tripTimeManager.setTripStartTime(startState.tripTimeStamp)
        TripRecordingManager.getInstance().setTripType(TripType.NONE)
        PingManager.getInstance().logMessage(EventType.trip_start, "")
        Handler(Looper.getMainLooper()).post {
            ServiceLocator.get(context).getTripStateNotifier().notifyTripStarted()
        }
    }

    /**
     * Has effect only when the provider is a GpsLocationProvider, and does nothing otherwise. The
     * provider is stopped before switching priority and then started again.
     */
    fun switchLocationMode(priority: LocationPolicy.LocationPriority) {
        val provider = locationProvider
        if (provider is GpsLocationProvider) {
            val locationTracker = provider
            locationTracker.stop()
            locationTracker.switchProvider(priority)
            locationTracker.start()
        }
    }

    private fun saveActiveInfo(s: String?) {
        storageManager.putString("ap_in_li", s, false)
    }

    /**
     * Replaces the notification with the tracking variant (flag true) once driving is confirmed.
     */
    private fun refreshForegroundNotification() {
        val notification = notificationBuilder.createNotification(context, true)
        executionListener.updateForegroundNotification(notification)
    }

    private fun startForegroundNotification() {
        val notification = notificationBuilder.createNotification(context, false)
        executionListener.showForegroundNotification(notification)
    }

    /**
     * Locking on the AtomicBoolean keeps two concurrent calls from both seeing false. The
     * manual-stop receiver is registered only after tracking begins.
     */
    fun start2(tripContext: TripContext) {
        synchronized(running) {
            if (!running.get()) {
                startState = tripContext
                beginTracking()
                registerStopReceiver()
            }
        }
    }

    private fun stopLocationAndSensors() {
        locationProvider.stop()
        sensorProvider.stop()
    }

    /**
     * Three outcomes. With no crash in progress, the session is torn down, and long-trip detection
     * restarts if allowSave is set and tripEndTimeoutSec is at least 0. For example, a timeout of
     * -1 stops the service instead. With a crash in progress, shutdown is delayed behind a
     * watchdog.
     */
    fun endTrip(stopState: StopState, useCrashDetection: Boolean) {
        logTripStop(stopState)
        clearTripSession()
        // Only the upload callback passes true, so a discarded trip never triggers
        // notifyTripStopped. LOW_BATTERY maps to TERMINATED and any other reason to COMPLETED.
        // getTripData() must be non-null when the posted block runs.
        if (useCrashDetection && DeviceInfo2.getInstance().isAutoSaveEnabled) {
            Handler(Looper.getMainLooper()).post {
                val notifier = ServiceLocator.get(context).getTripStateNotifier()
                val data = dataCollector.getTripData()!!
                notifier.notifyTripStopped(data,
                    if (stopState.reason == StopState.StopReason.LOW_BATTERY) TripEndReason.TRIP_END_REASON_TERMINATED else TripEndReason.TRIP_END_REASON_COMPLETED
                )
            }
        }
        if (crashDetector == null || !crashDetector!!.isCrashInProgress()) {
            if (crashDetector != null) {
                crashDetector!!.pauseCrashDetection()
            }
            stopLocationAndSensors()
            stopWatchdog()
            if (stopState.allowSave && config.tripDetection.longTripConfig.tripEndTimeoutSec >= 0) {
                restartTripDetection()
                return
            } else {
                requestServiceStop()
                return
            }
        }
        PingManager.getInstance().logMessage(EventType.debug, "driving - stop service crash in prgrss")
        TripRecordingManager.getInstance().setCrashDetectInProgress()
        // If put fails, the trace is printed and the log receives "{}".
        val tripJson = JSONObject()
        try {
            tripJson.put("trip_id", TripRecordingManager.getInstance().getTripId())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // While the crash check runs, location stays on GPS_ACTIVE.
        switchLocationMode(LocationPolicy.LocationPriority.GPS_ACTIVE)
        PingManager.getInstance().logIfEnabled(EventType.cd_delay_trip_end, 15,
            tripJson.toString())
        if (crashDetector != null) {
            crashDetector!!.setValidationInProgress(true)
        }
        // watchdogSec is converted to milliseconds. For example, 30 seconds gives 30000 ms before
        // the delayed teardown runs.
        val timeoutMillis = TimeUnit.SECONDS.toMillis(config.tripDetection.tripEndConfig.watchdogSec.toLong())
        // When the watchdog fires, the crash check is abandoned. A CRASH_DETECTION_END location
        // update is sent, and the service stops.
        delayedTaskRunner.postDelayed(timeoutMillis, {
            PingManager.getInstance().logMessage(EventType.debug, "crash detect - watchdog expired")
            if (crashDetector != null) {
                crashDetector!!.pauseCrashDetection()
            }
            stopLocationAndSensors()
            stopWatchdog()
            if (crashDetector != null) {
                sendTripEvent(GeoUpdateReason.CRASH_DETECTION_END)
            }
            requestServiceStop()
        })
    }

    /**
     * Besides cancelling the delayed task, this unregisters the manual-stop receiver, so manual
     * stops are ignored after any teardown.
     */
    private fun stopWatchdog() {
        delayedTaskRunner.cancel()
        unregisterStopReceiver()
    }

    /**
     * Listens for "stop_driving_manual". The optional extra must be a StopState.SaveMode, and
     * APP_DECIDE is used if it is absent. During start detection stopDetector is null, so the
     * request is dropped.
     */
    private fun registerStopReceiver() {
        this.localEventReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (action == "stop_driving_manual") {
                    PingManager.getInstance().logMessage(EventType.trip_stop_manual, "manual stop")
                    val dataMode: StopState.SaveMode = if (intent.hasExtra("extra_stop_driving_manual_save")) {
                        val serializableExtra = intent.getSerializableExtra("extra_stop_driving_manual_save")
                        serializableExtra as StopState.SaveMode
                    } else {
                        StopState.SaveMode.APP_DECIDE
                    }
                    val detector = stopDetector
                    detector?.stopDrivingManually(dataMode)
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("stop_driving_manual")
        val broadcaster = BroadcastSender.getInstance(context)
        broadcaster.registerReceiver(localEventReceiver, filter)
    }

    /**
     * Passes the stop detector's last location, if any, along with the record's stored last
     * location and collected pairs to the geofence trip-end handler.
     */
    fun sendTripEventData() {
        val detector = stopDetector
        val lastLocation = detector?.lastLocation
        val point = if (lastLocation != null) GeoPoint(lastLocation.location) else null
        GeoFenceUpdates.onTripEnd(context, point, tripDataSource.lastLocation, tripDataSource.latLongPairs)
    }

    /**
     * The flag is set first, and the two sources are created before startDataCollection because
     * the collector's provider reads stepCounterDataSource. Recording mode skips start detection
     * and tracks at once.
     */
    private fun beginTracking() {
        running.set(true)
        createStepCounterSource()
        createActivityRecognitionSource()
        startDataCollection()
        if (startState.isRecordingMode()) {
            startTripTracking()
        } else {
            TripRecordingManager.getInstance().setDetectingTrip()
            startTripStartDetection()
        }
    }

    /**
     * Releases the lock taken in finishTrip, stops all sources, ends the session, then asks the
     * host to stop and runs service cleanup.
     */
    fun requestServiceStop() {
        ServiceHelper.getInstance().releaseLock()
        stopSensorsAndSources()
        clearTripSession()
        executionListener.requestStopService()
        ServiceCleanup.stopServices()
    }

    /**
     * Sends the TRIP_END update and the invalidation notice. It then passes false so endTrip skips
     * the stopped notification.
     */
    fun discardInvalidTrip(stopState: StopState) {
        PingManager.getInstance().logMessage(EventType.debug,
            "driving - invalid driving (invalid trip data), discard data")
        sendTripEvent(GeoUpdateReason.TRIP_END)
        Handler(Looper.getMainLooper()).post {
            ServiceLocator.get(context).getTripStateNotifier().notifyTripInvalidated()
        }
        endTrip(stopState, false)
    }

    /**
     * Sends geofence data and a TRIP_END update, then holds a lock for 5 minutes (300000 ms)
     * across saving. When the collector reports the stop, it finalizes, dumps the data, and hands
     * off to DataDumpCallback.
     */
    fun finishTrip(stopState: StopState) {
        sendTripEventData()
        sendTripEvent(GeoUpdateReason.TRIP_END)
        ServiceHelper.getInstance().acquireLock(context, "pst_trp_wk_lock",
            TimeUnit.MINUTES.toMillis(5L))
        dataCollector.setStopState(stopState, object : TripRecorder.StopListener {
            override fun onStop() {
                TripAnalytics.logTripEnd(context, config, AnalyticsKeys.Category.trip,
                    AnalyticsKeys.Action.end, TripRecordingManager.getInstance().getTripId())
                dataCollector.finalizeTrip()
                val dataSource = tripDataSource
                val settings = config
                val files = fileManager
                val dumper = DataDumper(dataSource, settings, files)
                val sensorsData = dataCollector.allSensorsDataCollector
                dumper.startUpload(sensorsData, DataDumpCallback(this@TripController, stopState))
            }
        })
    }

    /**
     * Unlike requestServiceStop, this does not end the session again, since endTrip already did.
     * It asks the host to restart long-trip detection.
     */
    fun restartTripDetection() {
        ServiceHelper.getInstance().releaseLock()
        stopSensorsAndSources()
        PingManager.getInstance().logMessage(EventType.debug,
            "driving - stp service shrtn timeout , start detect")
        executionListener.restartLongTripDetection()
        ServiceCleanup.stopServices()
    }

    private fun createActivityRecognitionSource() {
        activityRecognitionDataSource = ActivityDetector(context)
    }

    private fun createStepCounterSource() {
        stepCounterDataSource = StepCounterImpl(context)
    }

    /**
     * Ends whatever trip id the recording manager holds. On the stop path this runs in endTrip and
     * again in requestServiceStop.
     */
    fun clearTripSession() {
        val id = TripRecordingManager.getInstance().getTripId()
        TripRecordingManager.getInstance().stopTrip(id)
    }

    /**
     * Same effect as the manual-stop broadcast, without a broadcast. It does nothing while stop
     * detection has not started.
     */
    fun setDataMode(dataMode: StopState.SaveMode) {
        val detector = stopDetector
        detector?.stopDrivingManually(dataMode)
    }

    private fun unregisterStopReceiver() {
        try {
            val broadcaster = BroadcastSender.getInstance(context)
            broadcaster.unregisterReceiver(localEventReceiver)
        } catch (ignored: Exception) {
        }
    }

    /**
     * The location is fetched asynchronously, and ResultCallback forwards it, possibly null, with
     * the reason.
     */
    fun sendTripEvent(reason: GeoUpdateReason) {
        LocationFetcher.fetchLocationWithCallback(context, ResultCallback(reason))
    }

    /**
     * Implemented by the host service. The controller uses it to show and update its notification
     * and to stop itself or restart long-trip detection.
     */
    interface ServiceCallbacks {
        fun showForegroundNotification(notification: Notification)
        fun updateForegroundNotification(notification: Notification)
        fun requestStopService()
        fun restartLongTripDetection()
    }

    class ResultCallback(private val reason: GeoUpdateReason) : LocationFetcher.WrappedLocationCallback {
        override fun onWrappedLocation(point: GeoPoint?) {
            GeoFenceUpdates.sendUpdate(point, reason)
        }
    }

    /**
     * The upload is requested from the record's start timestamp whether or not the dump succeeded.
     * The session then ends with the stopped notification enabled.
     */
    class DataDumpCallback(private val tripController: TripController, private val stopState: StopState) : DataDumper.DumpCallback {
        override fun onDumpComplete(success: Boolean) {
            if (!success) {
                PingManager.getInstance().logMessage(EventType.debug, "driving - driving data dump failed!")
            }
            val dataSource = tripController.tripDataSource
            DataUploader.upload(dataSource.startTimestamp)
            tripController.endTrip(this.stopState, true)
        }
    }

    /**
     * Collects the nine dependencies besides context. build checks them in a fixed order and
     * throws for the first one that is missing.
     */
    class Builder(private val context: Context) {
        private var config: ConfigSettings? = null
        private var fileManager: DrivingFileManager? = null
        private var storageManager: KeyValueStorage? = null
        private var networkManager: NetworkManager? = null
        private var deviceManager: LocationProvider3? = null
        private var deviceEventsProvider: DeviceStateSource? = null
        private var locationProvider: LocationProvider2? = null
        private var sensorProvider: SensorProvider? = null
        private var executionListener: ServiceCallbacks? = null

        fun build(): TripController {
            if (config == null) {
                throw RuntimeException("Missing config!")
            } else if (fileManager == null) {
                throw RuntimeException("Missing file manager!")
            } else if (storageManager == null) {
                throw RuntimeException("Missing storage manager!")
            } else if (networkManager == null) {
                throw RuntimeException("Missing network manager!")
            } else if (deviceManager == null) {
                throw RuntimeException("Missing device manager!")
            } else if (deviceEventsProvider == null) {
                throw RuntimeException("Missing device events provider!")
            } else if (locationProvider == null) {
                throw RuntimeException("Missing location provider!")
            } else if (sensorProvider == null) {
                throw RuntimeException("Missing sensor provider!")
            } else {
                return if (executionListener != null) {
                    TripController(context,
                        config!!,
                        fileManager!!,
                        storageManager!!,
                        networkManager!!,
                        deviceManager!!,
                        deviceEventsProvider!!,
                        locationProvider!!,
                        sensorProvider!!,
                        executionListener!!)
                } else {
                    throw RuntimeException("Missing execution listener!")
                }
            }
        }

        fun setConfig(config: ConfigSettings): Builder {
            this.config = config
            return this
        }

        fun setDeviceManager(deviceManager: LocationProvider3): Builder {
            this.deviceManager = deviceManager
            return this
        }

        fun setEventsProvider(eventsProvider: DeviceStateSource): Builder {
            this.deviceEventsProvider = eventsProvider
            return this
        }

        fun setExecutionListener(executionListener: ServiceCallbacks): Builder {
            this.executionListener = executionListener
            return this
        }

        /**
         * Equality and hashCode use only the context, so two builders with different dependencies
         * compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Builder) return false

            if (context != other.context) return false

            return true
        }

        fun setFileManager(fileManager: DrivingFileManager): Builder {
            this.fileManager = fileManager
            return this
        }

        fun setLocationProvider(locationProvider: LocationProvider2): Builder {
            this.locationProvider = locationProvider
            return this
        }

        fun setNetworkManager(networkManager: NetworkManager): Builder {
            this.networkManager = networkManager
            return this
        }

        override fun hashCode(): Int {
            return context.hashCode()
        }

        fun setSensorProvider(sensorProvider: SensorProvider): Builder {
            this.sensorProvider = sensorProvider
            return this
        }

        fun setStorageManager(storageManager: KeyValueStorage): Builder {
            this.storageManager = storageManager
            return this
        }

        override fun toString(): String {
            return "Builder(context=$context)"
        }


    }

}
