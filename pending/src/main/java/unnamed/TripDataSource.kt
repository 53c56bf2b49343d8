package unnamed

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
    var tip: TripTip2?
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

    /** The trip's timeline markers, oldest first as added. */
    val events: List<TripEvent3>
        get() = markers.filterNotNull()


    val detectionTimestamp: Long
        get() = startTimestamp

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
}
