package unnamed

import android.location.Location
import java.util.LinkedList
import unnamed.RecordingSettings.RecordingMode
import unnamed.TripContext.TripReason as StateType
import unnamed.SessionTracker.SessionInfo

/**
 * The data of one recorded trip (TripRecord2 holds it): per-fix parallel lists, sensor streams,
 * pressure history, events and the trip's summary. The trail collector, the sensor collector and
 * the trip file writers read and fill it; some of them use other names for the same lists, given
 * below on top of the stored ones.
 *
 * The nine per-fix lists stay the same length: latLngPairs, intervals (altitude, m), timestamps,
 * sampleTimes (elapsed-realtime stamps), dates, speeds, bearings, accuracies, distances (speed
 * accuracy, m/s).
 */
interface TripDataSource {
    val startTimestamp: Long
    var duration: Long
    var tip: TipData?
    var startAddress: TripAddress?
    var endAddress: TripAddress?
    var startLocation: GeoLocation?
    var routeInfo: RouteInfo2?
    var lastLocation: GeoLocation?
    var tripId: String?
    var name: String?
    var details: TripDetails
    var recordingMode: RecordingMode
    var reason: StateType
    var tripSummary: TripSummary2

    val timestamps: LinkedList<Long>
    val sampleTimes: LinkedList<Long>
    val dates: LinkedList<String>
    val latLngPairs: LinkedList<LinkedList<Double?>>
    val accuracies: LinkedList<Int>
    val speeds: LinkedList<Double>
    val distances: LinkedList<Double>
    val intervals: LinkedList<Int>
    val bearings: LinkedList<Float?>

    val primaryItems: LinkedList<SensorItem?>
    val secondaryItems: LinkedList<SensorItem?>
    val tertiaryItems: LinkedList<SensorItem?>

    val segments: LinkedList<TripSegment>
    val corneringEvents: LinkedList<DrivingEvent?>
    val rapidAccelEvents: LinkedList<DrivingEvent?>
    val speedingEvents: LinkedList<DrivingEvent?>
    val hardBrakeEvents: LinkedList<DrivingEvent?>
    val distractionEvents: LinkedList<DrivingEvent?>
    val phoneUseEvents: LinkedList<DrivingEvent?>
    val markers: LinkedList<TripEvent3?>
    val tripEvents: ArrayList<TripEvent2?>
    val warnings: LinkedList<TripWarning>
    val deviceEvents: MutableList<BaseReport?>
    val drivePassEvents: MutableList<DrivePassEvent?>

    var scores: TripScores
    val sessions: ArrayList<SessionInfo>
    var index: Int
    var sensorData: SensorData

    val firstLocation: GeoLocation?
    val modeName: String

    fun removeLastEntries()
    fun isCompleted(): Boolean
    fun isSimulation(): Boolean
    fun setState(startState: RecordingState)
    fun addTimestamp(timestamp: Long)
    fun addSampleTime(timestamp: Long)
    fun addDate(date: String)
    fun addLatLngPair(item: LinkedList<Double?>)
    fun addAccuracy(i: Int)
    fun addSpeed(d: Double)
    fun addBearing(f: Float)
    fun addInterval(i: Int)
    fun addDistance(meters: Double)
    fun addPrimaryItem(item: SensorItem)
    fun addSecondaryItem(item: SensorItem)
    fun addTertiaryItem(item: SensorItem)
    fun addSegment(item: TripSegment)
    fun addTripEvent(item: TripEvent2)
    fun addDrivePassEvent(item: DrivePassEvent)
    fun addHardBrakeEvent(item: DrivingEvent)
    fun addPhoneUseEvent(item: DrivingEvent)
    fun addCorneringEvent(item: DrivingEvent)
    fun addDistractionEvent(item: DrivingEvent)
    fun addSpeedingEvent(item: DrivingEvent)
    fun addRapidAccelEvent(item: DrivingEvent)
    fun addDeviceEvents(items: MutableList<out BaseReport?>)
    fun addMarker(item: TripEvent3)
    fun addWarning(item: TripWarning)
    fun addSession(session: SessionInfo)

    // --- the trail collector's names (LocationTrail) ---

    @Suppress("UNCHECKED_CAST")
    fun addLatLongPair(pair: LinkedList<Double>) = addLatLngPair(pair as LinkedList<Double?>)
    fun setAltitude(altitude: Int) = addInterval(altitude)
    fun setTimestamp(timestamp: Long) = addTimestamp(timestamp)
    fun setSecondaryTimestamp(timestamp: Long) = addSampleTime(timestamp)
    fun setFormattedTime(date: String) = addDate(date)
    fun setSpeed(speed: Double) = addSpeed(speed)
    fun setBearing(bearing: Double) = addBearing(bearing.toFloat())
    fun setAccuracy(accuracy: Int) = addAccuracy(accuracy)
    fun setSpeedAccuracy(speedAccuracy: Float) = addDistance(speedAccuracy.toDouble())

    /** Drops the newest fix from every per-fix list (the samples after the last driving one). */
    fun removeOldest() = removeLastEntries()

    @Suppress("UNCHECKED_CAST")
    val latLongPairs: LinkedList<LinkedList<Double>>
        get() = latLngPairs as LinkedList<LinkedList<Double>>
    val altitudes: LinkedList<Int>
        get() = intervals
    val secondaryTimestamps: LinkedList<Long>
        get() = sampleTimes

    // --- the sensor collector's names (SensorCollector) ---

    fun addAccelerometerSample(item: SensorItem) = addPrimaryItem(item)
    fun addGyroscopeSample(item: SensorItem) = addSecondaryItem(item)
    fun addMagnetometerSample(item: SensorItem) = addTertiaryItem(item)
    fun addPressureSample(item: TripSegment) = addSegment(item)
    val pressureSamples: LinkedList<TripSegment>
        get() = segments

    // --- the Bluetooth tracker's names (BtTripTracker) ---

    fun pushEvent(item: TripEvent2) = addTripEvent(item)
    fun getEventList(): ArrayList<TripEvent2?> = tripEvents

    // --- the step recorder's batches (StepEventRecorder, MotionDataWriter) ---

    fun addStepBatch(batch: StepEventRecorder.EventBatch)
    fun getStepSessions(): List<StepEventRecorder.EventBatch>

    // --- the trip's summary record (TripSnapshotFactory.buildSnapshot), set at the trip's end ---

    val summary: TripRecord?
    fun setSummary(summary: TripRecord?)

    /** The summary record; read only after setSummary. */
    val tripRecord: TripRecord
        get() = checkNotNull(summary) { "trip summary not set" }

    // --- the research (activity recognition) data of the trip ---

    fun setResearchData(data: PendingItemList?)
    fun getResearchData(): PendingItemList?
    val activityData: PendingItemList?
        get() = getResearchData()

    // --- the trip file writers' names (GpsTrailWriter, EventsWriter, TripJsonWriter, TripJsonSerializer) ---

    /** The trip's timeline events (driving events wrapped), oldest first as added. */
    val events: List<EventWrapper>
        get() = markers.filterIsInstance<EventWrapper>()


    val detectionTimestamp: Long
        get() = startTimestamp

    /** The trail's summary figures (GpsTrailWriter's "Summary" section and sample rate). */
    fun summary(): TrailSummary = TrailSummary(this)
    fun stats(): TrailSummary = TrailSummary(this)

    fun detectionTimestamp(): Long = startTimestamp
    fun tripId(): String? = tripId
    fun timestamps(): LinkedList<Long> = timestamps
    fun tsdTimestamps(): LinkedList<Long> = sampleTimes
    fun dateTimes(): LinkedList<String> = dates
    fun latLongPairs(): LinkedList<LinkedList<Double>> = latLongPairs
    fun altitudes(): LinkedList<Int> = intervals
    fun speedsMph(): LinkedList<Double> = speeds
    fun bearingsDeg(): List<Double> = bearings.map { (it ?: 0f).toDouble() }
    fun accuraciesM(): LinkedList<Int> = accuracies
    fun speedAccuracies(): List<Float> = distances.map { it.toFloat() }
    fun segments(): LinkedList<TripSegment> = segments

    @Suppress("UNCHECKED_CAST")
    fun accelStreaming(): LinkedList<SensorItem> = primaryItems as LinkedList<SensorItem>
    @Suppress("UNCHECKED_CAST")
    fun gyroStreaming(): LinkedList<SensorItem> = secondaryItems as LinkedList<SensorItem>
    @Suppress("UNCHECKED_CAST")
    fun magnetStreaming(): LinkedList<SensorItem> = tertiaryItems as LinkedList<SensorItem>

    // --- the trip's end, as TripRecorder.finalizeTrip sets it and TripDataBuilder reads it ---

    /** The trip's scores (TripScoreMapper.buildScoreData), set at the trip's end. */
    val scoreData: CountersState
    fun setScoreData(data: CountersState)
    val counters: CountersState
        get() = scoreData

    /** Why the trip stopped; UNDEF until the trip's end. */
    val stopReason: StopState.StopReason
    fun setStopReason(reason: StopState.StopReason)
    fun setStartReason(reason: StateType) {
        this.reason = reason
    }

    /** The trip type's id (TripTypeHelper.getId), set at the trip's end. */
    val tripTypeId: Int
    fun setTripTypeId(id: Int)

    fun setMainTip(tip: TipData?) {
        this.tip = tip
    }

    fun setLastLocation(location: Location?) {
        lastLocation = location?.let { GeoPoint(it) }
    }

    val isManual: Boolean
        get() = reason == StateType.MANUAL

    /** Where the trip was detected (its start location). */
    val detectedLocation: GeoPoint?
        get() = startLocation

    /**
     * A trip that was started rather than detected (manual or simulated) has no detection point
     * of its own: its start is its first fix.
     */
    val isFirstLocationPreferred: Boolean
        get() = isManual || isSimulation()

    /** The trail's first and last fix, whose addresses the trip stores. */
    class Endpoints(val start: GeoPoint?, val end: GeoPoint?)

    val endpoints: Endpoints
        get() = Endpoints(firstLocation, latLongPairs.lastOrNull()?.let { GeoPoint(it[0], it[1]) })

    /** The trail's fixes as [latitude, longitude] pairs, newest last. */
    val recentLocations: LinkedList<LinkedList<Double>>
        get() = latLongPairs

    /** The device events matched to the trip (BaseTripData.matchedPoints). */
    val matchedPoints: List<BaseReport>
        get() = synchronized(deviceEvents) { deviceEvents.filterNotNull() }

    /** The timeline's events as TimelineEvents fills and de-duplicates them. */
    val timelineEvents: LinkedList<TripEvent3?>
        get() = markers

    /** The trail's duration (LocationTrail.buildTrail), set at the trip's end. */
    fun setGpsTrail(durationSec: Long) {
        duration = durationSec
    }

    // --- TripDataBuilder's names ---

    /**
     * Before the trip is built from the per-fix lists: a fix still being added may have reached
     * only some of the nine lists, so the longer ones lose their newest entries until all have
     * the same length.
     */
    fun prepare() {
        val lists: List<LinkedList<*>> = listOf(
            latLngPairs, intervals, timestamps, sampleTimes, dates, speeds, bearings, accuracies, distances
        )
        val size = lists.minOf { it.size }
        for (list in lists) {
            while (list.size > size) {
                list.removeLast()
            }
        }
    }

    val coordinates: LinkedList<LinkedList<Double>>
        get() = latLongPairs
    val speedValues: LinkedList<Double>
        get() = speeds
}
