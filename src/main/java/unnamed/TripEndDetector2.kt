/*
 * Decides whether a trip has ended from the timing of GPS fixes and accelerometer samples. start
 * resets state, subscribes to location results and, if the accelerometer is enabled, registers for
 * samples at a period derived from its configured frequency. Each incoming timestamp is compared
 * with the previous one on its stream; a jump above 15 seconds is recorded as a gap. isTripEnded
 * is true when the accelerometer has been silent for over 15 seconds, or when an accelerometer gap
 * overlaps a GPS gap.
 */
package unnamed

import android.hardware.Sensor
import java.util.concurrent.TimeUnit

class TripEndDetector2 : ResultCallback2, SensorSampler.Listener {

    private var lastGpsTs = 0L
    private var lastAccelTs = 0L

    private val gpsGaps = ArrayList<Gap>()
    private val accelGaps = ArrayList<Gap>()

    /**
     * Consecutive samples further apart than this count as a gap.
     */
    private val gapThresholdMs = TimeUnit.SECONDS.toMillis(15)
    private var locationSource: LocationProvider2? = null
    private var sensorSource: SensorProvider? = null

    data class Gap(val startTs: Long, val endTs: Long)

    /**
     * True as soon as any gap in b overlaps any gap in a; an empty list on either side gives
     * false.
     */
    fun hasOverlappingGap(a: ArrayList<Gap>, b: ArrayList<Gap>) : Boolean {
        var res = false
        if (b.isNotEmpty()) {
            for (bGap in b) {
                var foundOverlap = false
                for (aGap in a) {
                    if (overlaps(bGap, aGap)) {
                        foundOverlap = true
                        break
                    }
                }

                if (foundOverlap) {
                    res = true
                    break
                }
            }
        }

        return res
    }

    /**
     * Bounds are strict: (10,20) and (15,30) overlap, since 20 lies inside (15,30), but touching
     * gaps (0,10) and (10,20) do not; identical gaps match on the containment check.
     */
    fun overlaps(g1: Gap, g2: Gap) : Boolean {
        if (g1.startTs > g2.startTs && g1.startTs < g2.endTs)
            return true

        if (g1.endTs > g2.startTs && g1.endTs < g2.endTs)
            return true

        if (g2.startTs >= g1.startTs && g2.endTs <= g1.endTs)
            return true

        return false
    }

    fun reset() {
        lastGpsTs = 0
        lastAccelTs = 0
        gpsGaps.clear()
        accelGaps.clear()
    }

    fun onAccelSample(ts: Long) {
        val lastTs = lastAccelTs
        if (isGap(lastTs, ts, gapThresholdMs)) {
            accelGaps.add(Gap(lastTs, ts))
        }

        lastAccelTs = ts
    }

    fun onGpsSample(ts: Long) {
        if (isGap(lastGpsTs, ts, gapThresholdMs)) {
            gpsGaps.add(Gap(lastGpsTs, ts))
        }

        lastGpsTs = ts
    }

    override fun onResult(locSrc: LocationEvent) {
        onGpsSample(locSrc.timestamp)
    }

    fun start(
        locSrc: LocationProvider2,
        sensorSrc: SensorProvider,
        config: ConfigSettings) {

        // Clears timestamps and gaps left from an earlier trip before subscribing.
        reset()

        this.locationSource = locSrc
        this.sensorSource = sensorSrc

        locSrc.addListener(this)

        val sampleRate = config.dataCollection.settings.sensors.accelerometer.frequency
        if (config.dataCollection.settings.sensors.accelerometer.isEnabled && sampleRate > 0) {
            // A frequency of 50 gives a period of 20; a period that is not positive skips
            // registration, leaving only GPS gaps and the timeout.
            val period = 1000 / sampleRate
            if (period > 0) {
                sensorSrc.register(Sensor.TYPE_ACCELEROMETER, period, ThrottledSensorFilter(), this)
            }
        }
    }

    /**
     * Only unsubscribes; recorded timestamps and gaps stay until the next start calls reset.
     */
    fun stop() {
        this.locationSource?.removeListener(this)
        this.sensorSource?.unregister(Sensor.TYPE_ACCELEROMETER, this)
    }

    override fun onSample(
        type: Long,
        timestamp: Long,
        accuracy: Long,
        values: FloatArray
    ) {
        onAccelSample(timestamp)
    }

    /**
     * A last timestamp of 0 means no earlier sample, so the first sample never opens a gap. From
     * 1000 to 17000 the jump of 16000 exceeds 15000 and is a gap; a jump of exactly 15000 is not.
     */
    private fun isGap(lastTs: Long, newTs: Long, gapThresholdMs: Long) : Boolean {
        return lastTs > 0 && newTs - lastTs > gapThresholdMs
    }

    private fun isTimedOut(lastTs: Long, checkTime: Long, thresholdMs: Long) : Boolean {
        return checkTime - lastTs > thresholdMs
    }

    /**
     * With no accelerometer sample since start, lastAccelTs is 0, so any check time above 15000
     * returns true.
     */
    fun isTripEnded(check_time: Long) : Boolean {
        return isTimedOut(
            lastAccelTs,
            check_time,
            TimeUnit.SECONDS.toMillis(15)
        ) || hasOverlappingGap(gpsGaps, accelGaps)
    }

    companion object
}
