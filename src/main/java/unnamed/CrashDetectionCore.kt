/*
 * Detects crashes by collecting sensor samples and GPS fixes under one lock between start and
 * stop. Accelerometer peaks are grouped into impacts, and at most one closed impact is held as a
 * candidate until its decision window has passed. Sensor threads feed onAccelSample, onGyroSample
 * and onBaroSample, while updateLocation pulls the newest fix, evaluates a due candidate and calls
 * the callback outside the lock. Results stay readable afterwards through evaluation and the
 * getters for window, snapshots and raw samples.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import java.util.ArrayDeque
import kotlin.math.sqrt

/**
 * Crash detection from the accelerometer and the GPS trail. All thresholds come from the trip's
 * algorithm parameters (DetectionConfig, "CrashDetection" module).
 *
 * 1. Impact: accelerometer magnitude at or above impact_iceberg_mag_thresh_g starts an impact;
 *    samples above it closer than impact_detector_max_gap_msec belong to the same impact. A closed
 *    impact lasting min..max_impact_duration_msec whose peak reaches min_impact_acc_mag_max_g is a
 *    candidate (the "drop analysis": a dropped phone also makes such a peak).
 * 2. Speed before: the highest GPS speed in gps_last_speed_before_lookback_msec before the impact
 *    (fixes within gps_min_accuracy_m) must reach crash_min_speed_before_mph, and the trip must
 *    have been a car trip (max speed above max_speed_low_thresh_for_car_mph) unless it is younger
 *    than trip_max_speed_bypass_duration_sec.
 * 3. Deceleration: the first fix gps_min..max_decel_delta_t_msec after the last fix before the
 *    impact gives the deceleration, which must lie in impact_agg_decel_min..max_meters_per_s.
 * 4. After: the highest speed up to crash_offset_for_max_speed_after_sec after the impact, minus
 *    the speed before, must be at or below crash_speed_diff_thresh_mph; the car must reach
 *    almost_full_stop_mph within decel_time_to_full_stop_thresh_sec, stay at or below
 *    decel_post_decel_speed_in_window_thresh_mph and move at most
 *    decel_dist_to_end_of_window_thresh_meters during post_decel_decision_window_len_sec.
 * The decision is taken once the window has passed (or the car moves off); a crash goes to the
 * callback's onCrashDetected, and every finished analysis ends with onCrashEnded.
 */
class CrashDetectionCore {

    /**
     * Both calls come from updateLocation's thread after the lock is released. onCrashDetected
     * comes first, and onCrashEnded follows every decided candidate, crash or not.
     */
    interface CrashDetectionCallback {
        fun onCrashEnded()
        fun onCrashDetected(window: SensorWindow, trip: TripInfo)
    }

    /**
     * time is the fix's wall time in ms. elapsed is SystemClock.elapsedRealtime at the moment
     * updateLocation stored the fix, not when the fix was taken.
     */
    private class Fix(val time: Long, val elapsed: Long, val speedMps: Double, val accuracy: Int, val lat: Double, val lng: Double)

    private class Sample(val time: Long, val values: FloatArray)

    /**
     * start is fixed at the first sample at or above the threshold; end and peakG grow as later
     * samples join.
     */
    private class Impact(val start: Long, var end: Long, var peakG: Float)

    private val lock = Any()
    private var callback: CrashDetectionCallback? = null
    /**
     * Replaced at each start, so threshold changes apply from the next start on.
     */
    private var params: DetectionConfig = DetectionConfig()
    private var tripStart = 0L
    private var tripId: String? = null
    private var running = false

    /**
     * Each deque stays in increasing time order and is trimmed by keep, so the oldest element is
     * first.
     */
    private val fixes = ArrayDeque<Fix>()
    private val accel = ArrayDeque<Sample>()
    private val gyro = ArrayDeque<Sample>()
    private val baro = ArrayDeque<Sample>()
    /**
     * Highest accurate speed of this trip in m/s; evaluate's car-trip test compares it in mph.
     */
    private var tripMaxSpeedMps = 0.0

    /**
     * openImpact is the impact still collecting samples; candidate is a closed impact waiting for
     * its decision. There is never more than one candidate.
     */
    private var openImpact: Impact? = null
    private var candidate: Impact? = null

    private var eventsTimestamp = ""
    private var window = SensorWindow()
    private var startSnapshot = LocationSnapshot()
    private var endSnapshot = LocationSnapshot()
    private var fallbackSnapshot = LocationSnapshot()
    /**
     * Set only when a crash is detected, so a later rejected candidate leaves the previous
     * evaluation in place.
     */
    var evaluation: CrashEvaluation? = null
        private set

    fun setCallback(callback: CrashDetectionCallback) {
        this.callback = callback
    }

    fun start(context: Context, startState: TripContext, dataCollector: TripRecorder) {
        synchronized(lock) {
            // Without core settings, the defaults of DetectionConfig apply. Buffers and impact
            // state are cleared so nothing from a previous trip reaches this one.
            params = dataCollector.coreManager.settings ?: DetectionConfig()
            tripStart = startState.tripTimeStamp
            tripId = startState.tripId
            fixes.clear(); accel.clear(); gyro.clear(); baro.clear()
            tripMaxSpeedMps = 0.0
            openImpact = null
            candidate = null
            running = true
        }
    }

    fun stop() {
        synchronized(lock) {
            // Buffered samples stay, so the raw-data getters still return them after stop; only
            // the pending impact state is dropped.
            running = false
            openImpact = null
            candidate = null
        }
    }

    /**
     * True from the first impact sample until its candidate is decided, or until the open impact
     * closes without becoming a candidate.
     */
    fun isDropAnalysisInProgress(): Boolean = synchronized(lock) { candidate != null || openImpact != null }

    fun getEventsTimestamp(): String = eventsTimestamp

    fun getWindow(): SensorWindow = window

    fun getStart(): LocationSnapshot = startSnapshot

    fun getEnd(): LocationSnapshot = endSnapshot

    fun getFallback(): LocationSnapshot = fallbackSnapshot

    /** Raw IMU and barometer samples kept for the crash raw data, oldest first. */
    fun getAccelSamples(): List<FloatArray> = synchronized(lock) { accel.map { it.values } }
    fun getGyroSamples(): List<FloatArray> = synchronized(lock) { gyro.map { it.values } }
    fun getBaroSamples(): List<FloatArray> = synchronized(lock) { baro.map { it.values } }

    /** sensorTimestamp is the sample's wall time (ms), the time base of the GPS fixes. */
    fun onAccelSample(timestamp: Long, sensorTimestamp: Long, elapsedTime: Long, values: FloatArray) {
        val time = sensorTimestamp
        synchronized(lock) {
            // Samples with fewer than three axes are ignored, since the magnitude needs x, y and
            // z.
            if (!running || values.size < 3) return
            // Copied so that a caller reusing its array does not change stored samples. The accel
            // buffer spans imuLogLookbackSec seconds.
            keep(accel, Sample(time, values.copyOf()), params.imuLogLookbackSec * 1000L)
            // Magnitude in g: values (0, 0, 29.42) m/s² give 29.42 / 9.80665 ≈ 3.0 g. Gravity is
            // not removed, so a phone at rest reads about 1 g.
            val g = (sqrt((values[0] * values[0] + values[1] * values[1] + values[2] * values[2]).toDouble()) / GRAVITY).toFloat()
            val impact = openImpact
            if (g >= params.impactIcebergMagThreshG) {
                // Example with a 2 g threshold and a 50 ms gap: samples of 3 g at 0 ms and 4 g at
                // 30 ms form one impact (end 30, peak 4). A 1 g sample at 120 ms is 90 ms past the
                // end, so it closes that impact.
                if (impact != null && time - impact.end <= params.impactDetectorMaxGapMsec) {
                    impact.end = time
                    if (g > impact.peakG) impact.peakG = g
                } else {
                    // A sample above the threshold that arrives after the gap closes the old
                    // impact first; only then does a new impact start at this time.
                    impact?.let { closeImpact(it) }
                    openImpact = Impact(time, time, g)
                }
            } else if (impact != null && time - impact.end > params.impactDetectorMaxGapMsec) {
                closeImpact(impact)
                openImpact = null
            }
        }
    }

    fun onGyroSample(timestamp: Long, sensorTimestamp: Long, elapsedTime: Long, values: FloatArray) {
        synchronized(lock) {
            if (running) keep(gyro, Sample(sensorTimestamp, values.copyOf()), params.imuLogLookbackSec * 1000L)
        }
    }

    fun onBaroSample(timestamp: Long, sensorTimestamp: Long, elapsedTime: Long, values: FloatArray) {
        synchronized(lock) {
            if (running) keep(baro, Sample(sensorTimestamp, values.copyOf()), params.baroLogLookbackSec * 1000L)
        }
    }

    /** Takes the newest trail sample (CrashReportManager.lastLocation) and re-checks a pending impact. */
    fun updateLocation() {
        var detected: Pair<SensorWindow, TripInfo>? = null
        var ended = false
        synchronized(lock) {
            if (!running) return
            val snap = CrashReportManager.lastLocation ?: return
            val time = snap.time ?: 0L
            // Keeps fixes strictly increasing in time: a missing time, or the same snapshot seen
            // again, adds nothing.
            if (time == 0L || (fixes.isNotEmpty() && fixes.peekLast()!!.time >= time)) return
            val fix = Fix(time, SystemClock.elapsedRealtime(), snap.speed, snap.altitude,
                snap.coordinates.getOrElse(0) { 0.0 }, snap.coordinates.getOrElse(1) { 0.0 })
            // Fixes are kept for the decision window plus the IMU lookback, measured back from the
            // newest fix.
            val keepMs = (params.postDecelDecisionWindowLenSec + params.imuLogLookbackSec) * 1000L
            keep(fixes, fix, keepMs)
            // Copied on every accepted fix, so the fallback is the last snapshot seen.
            fallbackSnapshot = snap.copy()
            // Only fixes within gpsMinAccuracyM raise the trip maximum, matching the accuracy
            // filter in evaluate.
            if (fix.accuracy <= params.gpsMinAccuracyM && fix.speedMps > tripMaxSpeedMps) tripMaxSpeedMps = fix.speedMps

            val impact = candidate ?: return
            // Example: an impact ending at 10 000 ms with a 30 s window gives windowEnd 40 000.
            // The first fix at or after 40 000 decides, or an earlier fix once the car has moved
            // off.
            val windowEnd = impact.end + params.postDecelDecisionWindowLenSec * 1000L
            // Moved off means above the in-window speed threshold and later than the after-impact
            // offset; it decides early instead of waiting for the window end.
            val movedOff = toMph(fix.speedMps) > params.decelPostDecelSpeedInWindowThreshMph &&
                time > impact.end + params.crashOffsetForMaxSpeedAfterSec * 1000L
            if (time < windowEnd && !movedOff) return
            // Cleared before evaluating, so each candidate is decided once and a new impact can
            // become the next candidate.
            candidate = null
            ended = true
            val result = evaluate(impact)
            if (result != null) {
                evaluation = result
                eventsTimestamp = impact.start.toString()
                window = buildWindow(impact.start)
                detected = Pair(window, TripInfo(tripId, tripStart, tripMaxSpeedMps))
            }
        }
        // Callbacks run after the lock is released, so callback work does not hold up sensor
        // samples arriving meanwhile.
        detected?.let { callback?.onCrashDetected(it.first, it.second) }
        if (ended) callback?.onCrashEnded()
    }

    private fun closeImpact(impact: Impact) {
        val duration = impact.end - impact.start
        // Example: a 20 ms impact within a 10..100 ms range whose peak reaches the minimum becomes
        // the candidate. If another candidate is pending, or a test fails, the impact is dropped
        // without a log.
        if (duration in params.minImpactDurationMsec..params.maxImpactDurationMsec &&
            impact.peakG >= params.minImpactAccMagMaxG && candidate == null
        ) {
            candidate = impact
            PingManager.getInstance().logMessage(PingManager.EventType.debug,
                "crash - impact candidate peak ${impact.peakG}g dur ${duration}ms")
        }
    }

    /** Steps 2 to 4 of the class comment; null when the impact was no crash. */
    private fun evaluate(impact: Impact): CrashEvaluation? {
        val t = impact.start
        // Only fixes within gpsMinAccuracyM count for every speed test below.
        val accurate = fixes.filter { it.accuracy <= params.gpsMinAccuracyM }
        // The range includes the impact start itself. Fixes are in time order, so before.last() is
        // the newest accurate fix up to the impact.
        val before = accurate.filter { it.time in (t - params.gpsLastSpeedLookbackMsec)..t }
        val speedBefore = before.maxOfOrNull { it.speedMps } ?: return reject("no speed before")
        if (toMph(speedBefore) < params.crashMinSpeedBeforeMph) return reject("slow before")
        val tripAgeSec = (t - tripStart) / 1000L
        // Example: an impact 120 s into a trip with a 300 s bypass skips this test. At 600 s, a
        // trip maximum of 8 mph against a 15 mph threshold rejects.
        if (tripAgeSec >= params.tripMaxSpeedBypassDurationSec && toMph(tripMaxSpeedMps) <= params.maxSpeedLowThreshForCarMph) {
            return reject("not a car trip")
        }

        // Cannot be empty here, because the speedBefore line returned otherwise.
        val lastBefore = before.last()
        // The gap is measured from lastBefore, not from the impact, and the fix must come after
        // the impact start.
        val firstAfter = accurate.firstOrNull {
            it.time - lastBefore.time in params.gpsMinDecelDeltaTMsec..params.gpsMaxDecelDeltaTMsec && it.time > t
        }
        var decel: Double? = null
        var timing: CrashEvaluation.DecelTiming? = null
        // Without such a fix, the deceleration test is skipped and decel and timing stay null.
        if (firstAfter != null) {
            val dtSec = (firstAfter.time - lastBefore.time) / 1000.0
            // Example: 20 m/s before and 2 m/s 3 s later give (20 - 2) / 3 = 6 m/s². A speed gain
            // gives a negative value.
            decel = (lastBefore.speedMps - firstAfter.speedMps) / dtSec
            if (decel < params.impactAggDecelMinMetersPerS || decel > params.impactAggDecelMaxMetersPerS) {
                return reject("decel $decel")
            }
            timing = CrashEvaluation.DecelTiming(lastBefore.time, firstAfter.time, lastBefore.elapsed, firstAfter.elapsed)
            // Runs before the after-impact tests, so these times are stored in the session even
            // for an impact rejected further on.
            SessionManager.getInstance().startSession()
            SessionManager.getInstance().currentSession?.let {
                it.decelStartTsf = lastBefore.time
                it.decelEndTsf = firstAfter.time
            }
            SessionManager.getInstance().saveCurrentSession()
        }

        val after = accurate.filter { it.time > t && it.time <= t + params.crashOffsetForMaxSpeedAfterSec * 1000L }
        val speedAfter = after.maxOfOrNull { it.speedMps } ?: return reject("no speed after")
        // Compared in mph: 25 mph after against 30 before gives -5. Only a gain above the
        // threshold rejects.
        if (toMph(speedAfter) - toMph(speedBefore) > params.crashSpeedDiffThreshMph) return reject("no speed drop")

        val inWindow = accurate.filter { it.time > t && it.time <= t + params.postDecelDecisionWindowLenSec * 1000L }
        // Fixes are in time order, so this is the earliest in-window fix at or below
        // almostFullStopMph.
        val stop = inWindow.firstOrNull { toMph(it.speedMps) <= params.almostFullStopMph }
            ?: return reject("no stop")
        if (stop.time - t > params.decelTimeToFullStopThreshSec * 1000L) return reject("late stop")
        // From the stop on, no fix may exceed the speed threshold, and the summed distance between
        // consecutive fixes must stay within the limit.
        val settled = inWindow.filter { it.time >= stop.time }
        if (settled.any { toMph(it.speedMps) > params.decelPostDecelSpeedInWindowThreshMph }) return reject("moved on")
        var distance = 0.0
        for (i in 1 until settled.size) {
            distance += GeoPoint(settled[i - 1].lat, settled[i - 1].lng).distanceTo(GeoPoint(settled[i].lat, settled[i].lng))
        }
        if (distance > params.decelDistToEndOfWindowThreshMeters) return reject("distance $distance")

        // Snapshots change only for an accepted crash: start is the last fix before the impact,
        // end is the stop fix.
        startSnapshot = snapshotOf(lastBefore)
        endSnapshot = snapshotOf(stop)
        // Speeds are reported in mph. decel is in m/s², or null when no fix fitted the
        // deceleration gap.
        return CrashEvaluation(t, impact.peakG, impact.end - impact.start, toMph(speedBefore), toMph(speedAfter), decel, timing)
    }

    /**
     * Logs why a candidate was dropped and returns null for evaluate's early returns.
     */
    private fun reject(reason: String): CrashEvaluation? {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "crash - dropped: $reason")
        return null
    }

    private fun buildWindow(impactTime: Long): SensorWindow {
        // Example: an impact at 100 000 ms with a 10 s lookback and a 20 s duration takes fixes
        // from 90 000 to 110 000 ms. Only fixes still in the trimmed buffer can appear.
        val from = impactTime - params.imuLogLookbackSec * 1000L
        val to = from + params.imuLogDurationSec * 1000L
        val inRange = fixes.filter { it.time in from..to }
        return SensorWindow().apply {
            accuracies = inRange.map { it.accuracy }
            latLongPairs = inRange.map { listOf(it.lat, it.lng) }
            speeds = inRange.map { it.speedMps }
            timestamps = inRange.map { it.time }
            secondaryTimestamps = inRange.map { it.elapsed }
        }
    }

    private fun snapshotOf(fix: Fix) = LocationSnapshot().apply {
        time = fix.time
        speed = fix.speedMps
        altitude = fix.accuracy
        setCoordinates(fix.lat, fix.lng)
    }

    /**
     * Appends the item, then drops the oldest while it lies more than spanMs before the newest. At
     * least one element always remains, and the trimming relies on items arriving in time order.
     */
    private fun <T> keep(queue: ArrayDeque<T>, item: T, spanMs: Long) where T : Any {
        queue.addLast(item)
        val newest = timeOf(item)
        while (queue.size > 1 && newest - timeOf(queue.peekFirst()!!) > spanMs) queue.pollFirst()
    }

    /**
     * Other types count as time 0; the deques here hold only Sample or Fix.
     */
    private fun timeOf(item: Any): Long = when (item) {
        is Sample -> item.time
        is Fix -> item.time
        else -> 0L
    }

    /**
     * Example: 10 m/s × 2.2369 ≈ 22.37 mph.
     */
    private fun toMph(mps: Double): Double = mps * MPH_PER_MPS

    companion object {
        private const val GRAVITY = 9.80665
        private const val MPH_PER_MPS = 2.2369362920544
    }
}
