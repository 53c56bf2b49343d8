/*
 * Holds the data of one recorded trip in memory: per-sample location columns, sensor item lists,
 * driving-event lists and trip-level metadata. The add methods only append and never validate, and
 * the data is read back through the TripDataSource properties. Location samples are stored
 * column-wise, so one sample means one entry in each of timestamps, latLngPairs, accuracies,
 * speeds and the other per-sample lists, and removeLastEntries trims nine of them together. The
 * state given to setState drives isCompleted, isSimulation and the simulation labels of modeName.
 * Only deviceEvents, drivePassEvents and stepSessions are synchronized lists; the others have no
 * locking.
 */
package unnamed

import java.util.Collections
import java.util.LinkedList
import unnamed.DrivingEvent
import unnamed.RecordingSettings.RecordingMode
import unnamed.TripContext.TripReason as StateType
import unnamed.SessionTracker.SessionInfo
import unnamed.SimulationMode

/**
 * The trip-detection timestamp is kept twice: as startTimestamp and as its decimal text in
 * timestampText.
 */
class TripRecord2(tripDetectionTs: Long) : TripDataSource {
    // Core data fields
    override val startTimestamp: Long = tripDetectionTs
    /**
     * Starts at 0, and no method in this class changes it; only direct assignment does.
     */
    override var duration: Long = 0
    override var tip: TipData? = null
    override var startAddress: TripAddress? = null
    override var endAddress: TripAddress? = null
    override var startLocation: GeoLocation? = null
    override var routeInfo: RouteInfo2? = null
    override var lastLocation: GeoLocation? = null
    /**
     * Stays null until setState is called, and while it is null isCompleted and isSimulation both
     * return false.
     */
    private var state: RecordingState? = null
    override var tripId: String? = null
    override var name: String? = null
    override var details: TripDetails = TripDetails()
    override var recordingMode: RecordingMode = RecordingMode.UNDEF
    /**
     * Defaults to GEO, so modeName returns "ride" until reason is set to MANUAL or SIMULATION.
     */
    override var reason: StateType = StateType.GEO

    // Summary and location-related collections
    override lateinit var tripSummary: TripSummary2
    override final val timestamps=LinkedList<Long>()
    override final val sampleTimes= LinkedList<Long>()
    override final val dates=LinkedList<String>()
    /**
     * Each inner list holds latitude at index 0 and longitude at index 1, which is how
     * firstLocation reads them.
     */
    override final val latLngPairs= LinkedList<LinkedList<Double?>>()
    override final val accuracies= LinkedList<Int>()
    override final val speeds = LinkedList<Double>()
    override final val distances = LinkedList<Double>()
    override final val intervals = LinkedList<Int>()
    override final val bearings = LinkedList<Float?>()
    // Sensor item lists
    override final val primaryItems = LinkedList<SensorItem?>()
    override final val secondaryItems = LinkedList<SensorItem?>()
    override final val tertiaryItems = LinkedList<SensorItem?>()

    // Event lists
    override final val segments = LinkedList<TripSegment>()
    override final val corneringEvents = LinkedList<DrivingEvent?>()
    override final val rapidAccelEvents = LinkedList<DrivingEvent?>()
    override final val speedingEvents = LinkedList<DrivingEvent?>()
    override final val hardBrakeEvents = LinkedList<DrivingEvent?>()
    override final val distractionEvents = LinkedList<DrivingEvent?>()
    override final val phoneUseEvents = LinkedList<DrivingEvent?>()
    override final val markers = LinkedList<TripEvent3?>()

    // Additional event and warning lists
    override final val tripEvents = ArrayList<TripEvent2?>()
    override final val warnings = LinkedList<TripWarning>()
    /**
     * Single calls such as add and addAll lock the list, but code that iterates over it must
     * synchronize on the list itself.
     */
    override final val deviceEvents: MutableList<BaseReport?> =
        Collections.synchronizedList<BaseReport?>(ArrayList<BaseReport?>())
    override final val drivePassEvents: MutableList<DrivePassEvent?> =
        Collections.synchronizedList<DrivePassEvent?>(ArrayList<DrivePassEvent?>())

    // Analysis information
    override var scores: TripScores = TripScores()
    override val sessions = ArrayList<SessionInfo>()
    /**
     * -1 until a caller assigns an index.
     */
    override var index: Int = -1

    override var sensorData: SensorData = SensorData()
    val timestampText: String = tripDetectionTs.toString()

    /**
     * Removes the newest sample from the nine per-sample lists together. Each of these lists must
     * hold at least one entry, because LinkedList.removeLast throws NoSuchElementException on an
     * empty list. Sensor item and event lists are not touched.
     */
    override fun removeLastEntries() {
        latLngPairs.removeLast()
        accuracies.removeLast()
        timestamps.removeLast()
        sampleTimes.removeLast()
        dates.removeLast()
        speeds.removeLast()
        distances.removeLast()
        intervals.removeLast()
        bearings.removeLast()
    }

    /**
     * True only when state is set and its isRecordingMode() returns true; the double negation
     * reduces to state != null && state.isRecordingMode().
     */
    override fun isCompleted(): Boolean {
        return !(state == null || !state!!.isRecordingMode())
    }

    override val firstLocation: GeoLocation?
        get() {
            // Uses the first entry of latLngPairs together with the first entry of accuracies, so
            // accuracies must not be empty whenever latLngPairs has an entry. A null latitude or
            // longitude throws at the !! operator. Example: pair [48.1, 11.5] with accuracy 12
            // gives GeoLocation(48.1, 11.5, 12.0).
            if (!latLngPairs.isEmpty()) {
                val lat: Double = latLngPairs.get(0).get(0)!!
                val lng: Double = latLngPairs.get(0).get(1)!!
                val acc = accuracies.get(0).toDouble()
                return GeoLocation(lat, lng, acc)
            }
            return null
        }

    override val modeName: String
        get() {
            // The choice goes by this.reason. For SIMULATION the label comes from state.mode, and
            // a null state or any other mode gives "sim_unknown". Every reason other than MANUAL
            // or SIMULATION gives "ride".
            return when (reason) {
                StateType.MANUAL -> "manual"
                StateType.SIMULATION -> when (state?.mode) {
                    SimulationMode.SIMULATION_GPS_ONLY -> "sim_real_time_gps_only"
                    SimulationMode.SIMULATION_ALL_SENSORS -> "sim_real_time_all_sensors"
                    SimulationMode.FAST_FORWARD -> "sim_fast_forward_all_sensors"
                    else -> "sim_unknown"
                }

                else -> "ride"
            }
        }

    /**
     * Reads the reason of the recording state, not this.reason, so its result can differ from the
     * SIMULATION branch of modeName.
     */
    override fun isSimulation(): Boolean {
        return state?.reason == StateType.SIMULATION
    }

    override fun addTimestamp(timestamp: Long) {
        timestamps.add(timestamp)
    }

    override fun setState(startState: RecordingState) {
        this.state = startState
    }

    override fun addSampleTime(timestamp: Long) {
        sampleTimes.add(timestamp)
    }

    override fun addSecondaryItem(item: SensorItem) {
        secondaryItems.add(item)
    }

    override fun addTripEvent(item: TripEvent2) {
        tripEvents.add(item)
    }

    override fun addDrivePassEvent(item: DrivePassEvent) {
        drivePassEvents.add(item)
    }

    override fun addHardBrakeEvent(item: DrivingEvent) {
        hardBrakeEvents.add(item)
    }

    /**
     * addAll on the synchronized list runs under the list's lock, so the whole batch is appended
     * in one step.
     */
    override fun addDeviceEvents(items: MutableList<out BaseReport?>) {
        deviceEvents.addAll(items)
    }

    /**
     * Stores a reference to the caller's list, so later changes the caller makes to that list show
     * up in this trip.
     */
    override fun addLatLngPair(item: LinkedList<Double?>) {
        latLngPairs.add(item)
    }

    override fun addMarker(item: TripEvent3) {
        markers.add(item)
    }

    override fun addDate(date: String) {
        dates.add(date)
    }

    override fun addAccuracy(i: Int) {
        accuracies.add(i)
    }

    override fun addSpeed(d: Double) {
        speeds.add(d)
    }

    override fun addBearing(f: Float) {
        bearings.add(f)
    }

    override fun addInterval(i: Int) {
        intervals.add(i)
    }

    override fun addPrimaryItem(item: SensorItem) {
        primaryItems.add(item)
    }

    override fun addPhoneUseEvent(item: DrivingEvent) {
        phoneUseEvents.add(item)
    }

    override fun addTertiaryItem(item: SensorItem) {
        tertiaryItems.add(item)
    }

    override fun addCorneringEvent(item: DrivingEvent) {
        corneringEvents.add(item)
    }

    override fun addSegment(item: TripSegment) {
        segments.add(item)
    }

    override fun addDistractionEvent(item: DrivingEvent) {
        distractionEvents.add(item)
    }

    override fun addSpeedingEvent(item: DrivingEvent) {
        speedingEvents.add(item)
    }

    override fun addRapidAccelEvent(item: DrivingEvent) {
        rapidAccelEvents.add(item)
    }

    override fun addWarning(item: TripWarning) {
        warnings.add(item)
    }

    override fun addSession(session: SessionInfo) {
        sessions.add(session)
    }

    override fun addDistance(meters: Double) {
        distances.add(meters)
    }

    // Step-count batches of the trip, in the order the step recorder closed them.
    private val stepSessions: MutableList<StepEventRecorder.EventBatch> =
        Collections.synchronizedList(ArrayList<StepEventRecorder.EventBatch>())
    private var researchData: PendingItemList? = null
    private var summaryRecord: TripRecord? = null

    override val summary: TripRecord?
        get() = summaryRecord

    /**
     * Null is accepted and clears the summary returned by the summary property.
     */
    override fun setSummary(summary: TripRecord?) {
        summaryRecord = summary
    }

    override fun addStepBatch(batch: StepEventRecorder.EventBatch) {
        stepSessions.add(batch)
    }

    /**
     * Returns the live synchronized list, not a snapshot, so later batches appear in it and
     * iteration needs the list's lock.
     */
    override fun getStepSessions(): List<StepEventRecorder.EventBatch> = stepSessions

    override fun setResearchData(data: PendingItemList?) {
        researchData = data
    }

    override fun getResearchData(): PendingItemList? = researchData

    /**
     * Kept apart from the scores field and exposed through scoreData and setScoreData.
     */
    private var scores2: CountersState = CountersState()
    /**
     * UNDEF until setStopReason is called.
     */
    private var stopReasonValue: StopState.StopReason = StopState.StopReason.UNDEF
    /**
     * -1 until setTripTypeId is called.
     */
    private var tripTypeIdValue: Int = -1

    override val scoreData: CountersState
        get() = scores2

    override fun setScoreData(data: CountersState) {
        scores2 = data
    }

    override val stopReason: StopState.StopReason
        get() = stopReasonValue

    override fun setStopReason(reason: StopState.StopReason) {
        stopReasonValue = reason
    }

    override val tripTypeId: Int
        get() = tripTypeIdValue

    override fun setTripTypeId(id: Int) {
        tripTypeIdValue = id
    }
}
