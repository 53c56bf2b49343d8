/*
 * Records one trip. The constructor builds a FlightSession core and a set of collectors, then
 * registers location, sensor and device-event listeners and starts collection. Location fixes
 * arrive through onResult and are converted before reaching the core and the GPS trail, while
 * accelerometer and gyroscope samples go straight to the core. checkAndStopTrip asks a shared
 * StopDecider whether to end and calls endTrip if so. finalizeTrip then turns the core, trail and
 * collector output into a summary, scores, tips and addresses on the EventSink2, and saveTrip
 * stores the resulting trip.
 */
package unnamed

import android.content.Context
import android.hardware.Sensor
import com.pririvia.core.driving.helpers.BaseTripData
import com.pririvia.sdk.model.TripTypeHelper
import java.util.Collections

/**
 * startState supplies the trip start timestamp and sensor time base that make event times
 * relative. internalProvider supplies settings, the data sink and the context for every collector.
 */
class TripRecorder(
    private val startState: TripContext,
    private val locationProvider: LocationProvider2,
    private val sensorProvider: SensorProvider,
    private val deviceEventsProvider: DeviceStateSource,
    private val testDataCollector: SensorHistory2,
    private val internalProvider: ServiceProvider
) : ResultCallback2 {
    /**
     * Every lateinit field is assigned during init, each before any listener that calls it is
     * registered.
     */
    lateinit var coreManager: FlightSession
    internal lateinit var allSensorsDataCollector: TripRecorder2
    lateinit var btTripDataCollector: BtTripTracker
    lateinit var callRelatedEventsCollector: CallRelatedEventsCollector
    lateinit var gpsTrailCollector: LocationTrail
    lateinit var streamingSensorDataCollector: SensorCollector
    lateinit var deviceEventsController: DeviceEventsController
    private val tripSettings: ConfigSettings
    private val sensorSettings: KeyValueStorage
    lateinit var tripBatteryMonitorCollector: TripBatteryMonitor
    private lateinit var drvPassCollector: DrivingPassCollector
    private lateinit var stepDataCollector: StepEventRecorder
    private lateinit var researchDataCollector: ResearchDataCollector

    /**
     * Holds a default StopState until setStopState replaces it; the stop decision, the GPS trail
     * build and the stop reason all read whichever is current.
     */
    private var stopState = StopState()

    fun getStopState(): StopState = stopState
    private val tripDataSource: EventSink2
    private lateinit var accelListener: SensorSampler.Listener
    private lateinit var gyroListener: SensorSampler.Listener
    /**
     * Null until saveTrip completes; getTripData exposes it.
     */
    private var tripData: BaseTripData? = null
    /**
     * Replaced wholesale by the bluetooth listener. getConnectedBtDevices returns this same live
     * list, so a caller iterating it must synchronize on it.
     */
    private val connectedBtDevices = Collections.synchronizedList(ArrayList<BluetoothDevice3>())

    /**
     * Order matters: settings and the data sink are read before the core and collectors are built
     * from them. The core and collectors exist before listeners that call them are registered, and
     * startDataCollection runs last because it starts the collectors made in initCollectors.
     */
    init {
        this.tripSettings = this.internalProvider.tripSettings
        this.sensorSettings = this.internalProvider.sensorSettings
        this.tripDataSource = this.internalProvider.tripDataSource
        initCoreManager()
        initCollectors()
        registerLocationListener()
        initSensorListeners()
        registerDeviceEventListeners()
        startDataCollection()
    }

    /**
     * The casts assume the controller delivers a ScreenStateEvent for screen_state and a
     * DeviceListPayload for bluetooth; any other type throws ClassCastException.
     */
    fun registerDeviceEventListeners() {
        deviceEventsController = DeviceEventsController(deviceEventsProvider, tripDataSource)
        deviceEventsController.addListener(
            "screen_state",
            object : DeviceEventsController.EventListener {
                override fun onEvent(event: BaseReport) {
                    val screenEvent = event as ScreenStateEvent
                    // The core gets the event time relative to trip start, plus 1 for an "on"
                    // state and 0 for anything else.
                    coreManager.setLatencyLevel(
                        event.timestamp - startState.tripTimeStamp,
                        if ("on" == screenEvent.state) 1 else 0
                    )
                    if (DeviceInfo2.getInstance().isScreenStateReportingEnabled) {
                        // The state is persisted only when reporting is enabled, and a ping is
                        // logged only when the new state differs from the stored one.
                        if (updateScreenState("on" == screenEvent.state)) {
                            PingManager.getInstance().logMessage(
                                PingManager.EventType.display_state_changed,
                                screenEvent.state
                            )
                        }
                    }
                }
            })
        deviceEventsController.addListener(
            "bluetooth",
            object : DeviceEventsController.EventListener {
                override fun onEvent(event: BaseReport) {
                    val btDeviceEvent = event as DeviceListPayload
                    // Clear and addAll run under the list's lock, so a reader holding the lock
                    // never sees a half-replaced list.
                    synchronized(connectedBtDevices) {
                        connectedBtDevices.clear()
                        connectedBtDevices.addAll(btDeviceEvent.devices)
                    }
                }
            })
    }

    /**
     * Pauses sensor dumps and clears the core's processors but leaves listeners attached;
     * stopDataCollection detaches them.
     */
    fun endTrip() {
        allSensorsDataCollector.pauseDumps()
        coreManager.clearProcessors()
    }

    fun finalizeTrip() {
        // Processors are switched off first, so that no further frames change their results while
        // the core releases resources and the trip is summarized.
        coreManager.shotProcessor?.setDisabled(1)
        coreManager.brakeProcessor?.setSuppressed(1)
        coreManager.speedProcessor?.setDisabled(1)
        coreManager.timeSeries?.setDebugEnabled(1)
        coreManager.latencyTracker?.setDisabled(1)

        coreManager.releaseResources()
        // The shot processor's startTs plus the trip timestamp gives an absolute cutoff.
        // Earlier trail samples are dropped. shotProcessor must be non-null here.
        gpsTrailCollector.removeOldSamples(coreManager.shotProcessor!!.startTs + startState.tripTimeStamp)
        if (DeviceInfo2.getInstance().isTrailTrimmingEnabled)
            gpsTrailCollector.trimSamples()
        // Events are written, totals computed and events emitted before duplicates are removed, so
        // the summary below is built from the deduplicated timeline.
        TimelineEvents.writeAllEvents(
            tripDataSource,
            coreManager,
            startState.tripTimeStamp
        )
        val bounds = TimelineEvents.computeDurationTotals(
            tripDataSource, coreManager,
            gpsTrailCollector, callRelatedEventsCollector, startState.tripTimeStamp
        )
        TimelineEvents.emitAllEvents(
            tripDataSource,
            coreManager,
            gpsTrailCollector,
            startState.tripTimeStamp
        )
        TimelineEvents.removeDuplicates(tripDataSource.timelineEvents)
        val summary = TripSnapshotFactory.Companion.buildSnapshot(coreManager, tripDataSource)
        // bounds[0] is the call time (ms) at highway speed and bounds[1] the rest; the scorer
        // reads them from these two fields.
        summary.startTimestamp = bounds[0]
        summary.endTimestamp = bounds[1]
        // The summary must be stored here, because buildTripInfo later reads dataSource.summary
        // with a non-null assertion.
        tripDataSource.setSummary(summary)
        tripDataSource.setGpsTrail(gpsTrailCollector.buildTrail(stopState.elapsed))
        tripDataSource.setLastLocation(locationProvider.getLastLocation())
        tripDataSource.setStopReason(stopState.reason)
        tripDataSource.setStartReason(startState.reason)
        tripDataSource.setScoreData(TripScoreMapper.Companion.buildScoreData(tripDataSource, coreManager.settings!!))
        // Score data was set just above because the main tip reads its four scores.
        tripDataSource.setMainTip(
            TripTipGenerator.generateMainTip(
                ServiceLocator3.instance!!.appContext,
                tripDataSource.scoreData.speedingScore,
                tripDataSource.scoreData.brakingScore,
                tripDataSource.scoreData.accelerationScore,
                tripDataSource.scoreData.phoneCallScore
            )
        )
        tripDataSource.setResearchData(researchDataCollector.researchData)
        // The last location is saved only when end-location tracking and saving are enabled and
        // neither is suppressed nor blocked, and only if recentLocations is non-empty. The last
        // entry's first two values become latitude and longitude, with altitude 0.0.
        if (DeviceInfo2.getInstance().isEndLocationTrackingEnabled && DeviceInfo2.getInstance()
                .isEndLocationSaveAllowed &&
            !DeviceInfo2.getInstance().isEndLocationSaveSuppressed && !DeviceInfo2.getInstance().isEndLocationSaveBlocked
        ) {
            val list = tripDataSource.recentLocations
            if (list.size > 0) {
                logLastLocation(
                    GeoPoint(
                        list.last[0],
                        list.last[1],
                        0.0
                    )
                )
            }
        }
        tripDataSource.setTripTypeId(
            TripTypeHelper.Companion.getId(TripRecordingManager.getInstance().tripType)
        )
        // The summary and start reason are already set; the end address is resolved before the
        // start address.
        tripDataSource.tripSummary = buildTripInfo(tripDataSource)
        tripDataSource.endAddress = getEndGeoPoint(tripDataSource)
        tripDataSource.startAddress = getStartGeoPoint(tripDataSource)
        // The summary's seniors and passengers counts feed the tip generator in saveTrip.
        saveTrip(
            TripDataBuilder.Companion.createTripData(tripDataSource, tripSettings, sensorSettings),
            summary.seniors,
            summary.passengers
        )
    }

    /**
     * routeId is multiplied by 1000. The linear distance in meters between the first and detected
     * locations drives both the fallback values and the start-point choice. The start and current
     * points come from the recorder's own tripDataSource, not from the dataSource argument.
     */
    fun buildTripInfo(dataSource: EventSink2): TripSummary2 {
        val summary = dataSource.summary!!
        val builder = TripSummary2.Builder()
        builder.tripId(dataSource.tripId)
        builder.timestamp(summary.timestamp)
        builder.heading(summary.heading)
        builder.routeId(summary.routeId * 1000)
        val linearDistance = distanceBetween(
            dataSource.firstLocation,
            dataSource.detectedLocation
        )
        builder.linearDistance(linearDistance)
        applyFallbackSpeed(linearDistance, builder)
        builder.startLocation(selectStartLocation(linearDistance, tripDataSource))
        builder.currentLocation(buildCurrentPoint(tripDataSource))
        return builder.build()
    }

    /**
     * Stores the point as one comma-joined string, such as 40.1,-3.5,0.0, under a fixed key in the
     * device manager.
     */
    fun logLastLocation(loc: GeoPoint) {
        val s = "${loc.latitude},${loc.longitude},${loc.altitude}"
        ServiceLocator3.instance!!.brandsDeviceManager.putString(
            "la_tr_en",
            s, false
        )
    }

    /**
     * Starts every collector built in initCollectors, the extra-location session if one exists,
     * and the device events provider.
     */
    fun startDataCollection() {
        allSensorsDataCollector.startSensors()
        streamingSensorDataCollector.start()
        btTripDataCollector.startTracking(internalProvider.context)
        drvPassCollector.start(internalProvider.context)
        callRelatedEventsCollector.start()
        tripBatteryMonitorCollector.start(internalProvider.context)
        stepDataCollector.subscribeToSteps(internalProvider.locationServiceControl)
        researchDataCollector.start(internalProvider.context)
        internalProvider.extraLocationProvider.controller.session?.start(
            locationProvider,
            sensorProvider,
            tripSettings
        )
        deviceEventsProvider.start()
    }

    /**
     * Mirrors startDataCollection and also detaches this recorder from location updates and from
     * both sensor listeners registered at init.
     */
    fun stopDataCollection() {
        PingManager.getInstance().logMessage(PingManager.EventType.develop, "driving - stop data cllct")
        locationProvider.removeListener(this)
        sensorProvider.unregister(
            Sensor.TYPE_ACCELEROMETER,
            accelListener
        )
        sensorProvider.unregister(
            Sensor.TYPE_GYROSCOPE,
            gyroListener
        )
        internalProvider.extraLocationProvider.controller.session?.stop()
        coreManager.shotLogger.stop()
        streamingSensorDataCollector.stopSensors()
        allSensorsDataCollector.stopSensors()
        drvPassCollector.stop(internalProvider.context)
        callRelatedEventsCollector.stop()
        btTripDataCollector.stopTracking(internalProvider.context)
        tripBatteryMonitorCollector.stop(internalProvider.context)
        stepDataCollector.destroy()
        researchDataCollector.stop(internalProvider.context)
        deviceEventsProvider.stop()
    }

    /**
     * Compares against the stored value, which defaults to false, then stores the new one. For
     * example, the first "on" after a fresh store returns true and the first "off" returns false.
     */
    fun updateScreenState(state: Boolean): Boolean {
        val locator = ServiceLocator3.instance!!
        val previous = locator.brandsDeviceManager.getBoolean("k_scr_st", false)
        locator.brandsDeviceManager.putBoolean("k_scr_st", state, false)
        return previous != state
    }

    /**
     * Each fix reaches the core and the trail before the battery monitor is notified.
     */
    override fun onResult(locSrc: LocationEvent) {
        processLocation(locSrc)
        tripBatteryMonitorCollector.onLocationUpdate(internalProvider.context, 5)
    }

    /**
     * Returns 0 when either point is missing or both are equal; otherwise it returns the GeoUtils
     * distance rounded to a Long.
     */
    fun distanceBetween(from: GeoPoint?, to: GeoPoint?): Long {
        if (from == null || to == null || from == to)
            return 0
        else {
            return ConversionUtils.roundToLong(GeoUtils.distanceMeters(from, to))
        }
    }

    /**
     * Applies only when end-location tracking is off, compensation is enabled and the distance is
     * under maxDistance. For example, 3219 m gives about 2.0 miles, so the value is cfMileage ×
     * 2.0 and the duration is 2.0 × cfTime × 1000, rounded.
     */
    fun applyFallbackSpeed(distance: Long, builder: TripSummary2.Builder?) {
        if (!DeviceInfo2.getInstance().isEndLocationTrackingEnabled) {
            if (tripSettings.compensation.enabled && distance < tripSettings.compensation.maxDistance) {
                // distance is in meters, converted to miles
                val miles = distance / 1609.34f
                builder!!.compensatedValue(tripSettings.compensation.cfMileage * miles)
                builder.compensatedDuration(ConversionUtils.roundFloatToLong(miles * tripSettings.compensation.cfTime * 1000))
            }
        }
    }

    /**
     * Passes the shot processor's distDiff and validCount as the decider's first two arguments,
     * asserting the processor non-null. On a stop decision, endTrip runs before true is returned.
     */
    fun checkAndStopTrip(): Boolean {
        val shouldStop = stopDecider.shouldStop(
            coreManager.shotProcessor!!.distDiff,
            coreManager.shotProcessor!!.validCount,
            stopState
        )
        if (shouldStop) {
            endTrip()
        }
        return shouldStop

    }

    /**
     * The first location wins when preferred, when there is no detected location, or when the
     * distance is 0 or at least maxDistance. For example, with maxDistance 500 a distance of 200
     * picks the detected location and 600 picks the first.
     */
    fun selectStartLocation(linearDistance: Long, dataSource: EventSink2?): GeoPoint? {
        val point: GeoPoint?
        if (dataSource!!.isFirstLocationPreferred) {
            point = dataSource.firstLocation
        } else if (dataSource.detectedLocation == null || linearDistance == 0L ||
            linearDistance >= tripSettings.compensation.maxDistance
        ) {
            point = dataSource.firstLocation
        } else {
            point = dataSource.detectedLocation!!
        }
        return point
    }

    /**
     * Resolves an address only when the endpoint exists and returns null otherwise; getEndGeoPoint
     * does the same for the end.
     */
    fun getStartGeoPoint(dataSource: EventSink2?): AddressInfo? {
        val point = dataSource!!.endpoints.start
        return if (point != null) TripSyncer.resolveAddress(point.latitude, point.longitude) else null
    }

    fun getEndGeoPoint(dataSource: EventSink2?): AddressInfo? {
        val point = dataSource!!.endpoints.end
        return if (point != null) TripSyncer.resolveAddress(
            point.latitude,
            point.longitude
        ) else null
    }

    /**
     * The extra location controller is disabled when its session has expired at the current clock
     * time. The listener is wrapped so the device events controller's stop callback reaches it,
     * which requires registerDeviceEventListeners to have run.
     */
    fun setStopState(state: StopState, listener: StopListener) {
        stopState = state
        val session = internalProvider.extraLocationProvider.controller.session
        if (session != null && session.isExpired(Clock.instance.now())) {
            internalProvider.extraLocationProvider.controller.setEnabled(false)
        }
        deviceEventsController.setStopCallback(StopListenerAdapter(listener))
    }

    /**
     * Returns null if researchDataCollector was never assigned.
     */
    fun getResearchDataBundle(): ActivityRecognitionCollector? {
        if (::researchDataCollector.isInitialized) {
            return researchDataCollector.activityRecognitionCollector
        }
        return null
    }

    /**
     * Tips start at index 0, and both savings figures come from the same generator. Endpoints are
     * saved separately only when either address is missing. tripData is set last, so getTripData
     * stays null if saving throws.
     */
    fun saveTrip(trip: BaseTripData, seniors: Int, passengers: Int) {
        val tipGenerator = TripTipGenerator.builder()
            .startIndex(0)
            .passengers(passengers)
            .seniors(seniors)
            .tripData(trip)
            .settings(tripSettings)
            .build()
        trip.setTips(tipGenerator!!.buildTips())
        trip.setSavedMoney(tipGenerator.savedMoney)
        trip.setPotentialSavings(tipGenerator.potentialSavings)
        trip.matchedPoints = tripDataSource.matchedPoints
        ServiceLocator3.instance!!.tripStorageRepo
            .save(trip, false)
        if (!trip.hasBothAddresses()) {
            trip.saveEndpoints()
        }
        TripSyncer.release()
        tripData = trip
    }

    /**
     * Times are relative to trip start, and the elapsed time is shifted by TimeSync's offset
     * before it reaches the core.
     */
    fun processLocation(event: LocationEvent?) {

        val relativeTime = event!!.timestamp - startState.tripTimeStamp
        val converter = Units.Companion
        // Speed and bearing are rounded to one decimal place. Altitude and accuracy are truncated
        // to whole numbers. The core takes mph; the fix carries m/s.
        val speed = converter.round(converter.metersToMiles(event.speed * 3600.0).toFloat(), 1).toFloat()
        val bearing = converter.round(event.location.bearing, 1).toFloat()
        val latitude = converter.roundCoordinate(event.location.latitude)
        val longitude = converter.roundCoordinate(event.location.longitude)
        val altitude = event.location.altitude.toInt()
        val accuracy = event.location.accuracy.toInt()
        coreManager.processShotFrame(
            relativeTime,
            event.elapsedTime - TimeSync.getInstance().offset,
            speed, bearing, accuracy.toFloat(), latitude, longitude, altitude.toFloat()
        )
        coreManager.updateSpeedCounter(speed)
        // The trail keeps the unrounded location and the raw speed in m/s.
        gpsTrailCollector.addSample(event.location, event.timestamp, event.elapsedTime, event.speed)
    }

    fun initCollectors() {

        // drivingFileManager is asserted non-null here, so a provider without one makes
        // construction fail.
        allSensorsDataCollector = TripRecorder2(
            internalProvider.context,
            startState,
            sensorProvider,
            tripSettings,
            internalProvider.drivingFileManager!!,
            testDataCollector
        )
        gpsTrailCollector = LocationTrail(tripDataSource, tripSettings)
        streamingSensorDataCollector =
            SensorCollector(tripDataSource, tripSettings, sensorProvider, testDataCollector)
        btTripDataCollector = BtTripTracker(tripDataSource)
        drvPassCollector = DrivingPassCollector(tripDataSource)
        callRelatedEventsCollector =
            CallRelatedEventsCollector(internalProvider.context)
        stepDataCollector = StepEventRecorder(tripDataSource)
        tripBatteryMonitorCollector = TripBatteryMonitor(tripDataSource)
        researchDataCollector = ResearchDataCollector(tripDataSource, tripSettings)
    }

    fun initSensorListeners() {
        // Both sensors read the same frequency key, defaulting to 30 Hz.
        val accelFrequency = ConfigReader2.getInt(
            "default_sensor_freq_hz",
            30, internalProvider.context
        )
        accelListener = object : SensorSampler.Listener {
            override fun onSample(
                eventTime: Long,
                sensorTime: Long,
                systemTime: Long,
                values: FloatArray
            ) {
                // Accelerometer samples feed the core's speed frames.
                coreManager.processSpeedFrame(values, eventTime, sensorTime)
            }
        }

        // Only the accelerometer gets a ThrottledSensorFilter; the gyroscope registers with null.
        sensorProvider.register(
            Sensor.TYPE_ACCELEROMETER,
            accelFrequency, ThrottledSensorFilter(), accelListener
        )
        val gyroFrequency = ConfigReader2.getInt(
            "default_sensor_freq_hz",
            30, internalProvider.context
        )
        gyroListener = object : SensorSampler.Listener {
            override fun onSample(
                eventTime: Long,
                sensorTime: Long,
                systemTime: Long,
                values: FloatArray
            ) {
                // Gyroscope samples feed the core's brake frames.
                coreManager.processBrakeFrame(values, eventTime, sensorTime)
            }
        }

        sensorProvider.register(
            Sensor.TYPE_GYROSCOPE,
            gyroFrequency, null, gyroListener
        )
    }

    fun registerLocationListener() {
        locationProvider.addListener(this)
    }

    /**
     * Built from the trip start timestamp and sensor time base, so the relative times passed later
     * share that origin.
     */
    fun initCoreManager() {
        coreManager = FlightSession(
            startState.tripTimeStamp, startState.sensorTimeBase, SessionConfig(tripSettings)
        )
    }

    /**
     * Uses the stored summary's coordinates and throws if no summary has been set.
     */
    fun buildCurrentPoint(dataSource: EventSink2?): GeoPoint {
        return GeoPoint(
            dataSource!!.summary!!.latitude,
            dataSource.summary!!.longitude,
            dataSource.summary!!.altitude
        )
    }

    fun getTripData(): BaseTripData? {
        return tripData
    }

    fun getConnectedBtDevices(): List<BluetoothDevice3> {
        return connectedBtDevices
    }

    fun getStartState(): TripContext {
        return startState
    }

    /**
     * Supplies the recorder's dependencies. drivingFileManager is nullable in the type, but
     * initCollectors requires it.
     */
    interface ServiceProvider {
        val context: Context
        val tripSettings: ConfigSettings
        val sensorSettings: KeyValueStorage
        val locationServiceControl: LocationServiceControl
        val extraLocationProvider: LocationProvider3
        val tripDataSource: EventSink2
        val drivingFileManager: DrivingFileManager?
    }

    interface StopListener {
        fun onStop()
    }

    /**
     * Holds no state, so one shared instance in the companion serves every recorder.
     */
    class StopDecider {
        fun shouldStop(
            tripDrivingDuration: Long,
            speedCountMph: Long,
            stopState: StopState
        ): Boolean {
            // DISCARD always stops and FORCE_SAVE never does. APP_DECIDE stops when either count
            // is zero or the reason is NO_SPEED; for example, APP_DECIDE with 120 and 0 gives
            // true.
            val saveMode = stopState.saveMode
            var stop = false
            when (saveMode) {
                StopState.SaveMode.DISCARD -> stop = true
                StopState.SaveMode.APP_DECIDE -> return tripDrivingDuration == 0L || speedCountMph == 0L || stopState.reason == StopState.StopReason.NO_SPEED
                StopState.SaveMode.FORCE_SAVE -> {}
            }
            return stop
        }
    }


    companion object {
        private val stopDecider = StopDecider()
    }
}
