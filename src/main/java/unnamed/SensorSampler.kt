/*
 * Subscribes listeners to one Android sensor type at requested rates and fans each sample out to
 * them. start stores a per-listener FrequencyThreshold and, in HARDWARE mode, may re-register the
 * shared SensorEventListener on a dedicated handler at the new rate. The callback converts the
 * event timestamp to milliseconds, resolves it against a time base captured on the first sample,
 * and hands it to every subscriber, optionally through its Resampler. In SIMULATED mode no sensor
 * is registered and samples enter through dispatchSensorEvent instead. The thresholds map is both
 * the subscriber registry and the lock guarding it, and stopping clears it and resets the time
 * base and rate tracker.
 */
package unnamed

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import java.util.Collections
import java.util.LinkedHashMap

class SensorSampler(
    private var sensorType: Int,
    private var mode: SensorMode,
    private var timeProvider: TimeProvider,
    private val sensorManager: SensorManager,
) : SampleRateController {
    enum class SensorMode {
        SIMULATED,
        HARDWARE
    }

    /**
     * Created lazily for the sensor callbacks and set back to null on stop so the next start
     * builds a new one.
     */
    private var handler: Handler? = null
    private var listener: Listener? = null
    /**
     * Subscribers with their per-listener state, in insertion order; the map is also the lock for
     * every read and write, including iteration.
     */
    private val thresholds: MutableMap<Listener, FrequencyThreshold> =
        Collections.synchronizedMap(LinkedHashMap())
    private val rateLimiter = MaxFrequencyTracker()
    private val sensorListener = createSensorListener()
    private val timeContainer: TimeContainer = TimeContainer(timeProvider)

    /**
     * Removes the listener's entry; once none remain, stopSampling unregisters from the sensor and
     * releases the handler.
     */
    override fun addListener(listener: Listener) {
        synchronized(thresholds) {
            thresholds.remove(listener)

            if (thresholds.isEmpty()) stopSampling()
        }
    }

    /**
     * Clears every subscription along with the sensor registration.
     */
    override fun stop() {
        synchronized(thresholds) {
            stopSampling()
        }
    }

    override fun start(listener: Listener, rateHz: Int, resampler: Resampler?): Boolean {
        synchronized(thresholds) {
            return subscribe(rateHz, resampler, listener)
        }
    }

    /**
     * Feeds an externally produced sample through the same per-subscriber path as hardware events,
     * without touching the time base or the listener field.
     */
    fun dispatchSensorEvent(
        timestamp: Long,
        resolvedTime: Long,
        deliveryTime: Long,
        values: FloatArray
    ) {
        synchronized(thresholds) {
            thresholds.forEach { (listener, threshold) ->
                val sample = if (threshold.resampler != null) {
                    threshold.resampler.resample(
                        threshold, timestamp, resolvedTime, deliveryTime, values
                    )
                } else {
                    ResampledSample(timestamp, resolvedTime, deliveryTime, values)
                }

                if (sample != null) {
                    listener.onSample(
                        timestamp = sample.timestamp,
                        resolvedTime = sample.resolvedTime,
                        deliveryTime = sample.deliveryTime,
                        values = sample.values
                    )
                }
            }
        }
    }

    private fun findSensor(type: Int): Sensor? {
        val sensors = sensorManager.getSensorList(type)
        return if (sensors.isEmpty()) null else sensors[0]
    }

    /**
     * Locks this object and is reached while callers already hold thresholds, so the lock order is
     * thresholds, then this.
     */
    @Synchronized
    private fun startSampling(rateHz: Int) {
        // Unregistering first keeps a rate change from leaving a second registration active.
        sensorManager.unregisterListener(sensorListener)
        // The next event captures a fresh time base.
        timeContainer.reset()

        // Throws IllegalArgumentException for sensor types that sensorTypeName does not know.
        handler = getOrCreateHandler(sensorTypeName(sensorType))

        sensorManager.registerListener(
            sensorListener,
            findSensor(sensorType),
            rateToDelayUs(rateHz),
            handler
        )
    }

    private fun getOrCreateHandler(name: String): Handler? {
        if (handler == null) handler = DeviceUtils.createHandlerThread(name)

        return handler
    }

    private fun notifySubscribers(
        timestamp: Long,
        resolvedTime: Long,
        deliveryTime: Long,
        values: FloatArray,
        subscribers: MutableMap<Listener, FrequencyThreshold>
    ) {
        subscribers.forEach { (listener, threshold) ->
            val sample = if (threshold.resampler != null) {
                threshold.resampler.resample(
                    threshold, timestamp, resolvedTime, deliveryTime, values
                )
            } else {
                ResampledSample(timestamp, resolvedTime, deliveryTime, values)
            }

            if (sample != null) {
                listener.onSample(
                    timestamp = sample.timestamp,
                    resolvedTime = sample.resolvedTime,
                    deliveryTime = sample.deliveryTime,
                    values = sample.values
                )
            }
        }
    }

    @Synchronized
    private fun stopSampling() {
        releaseHandler(handler)
        sensorManager.unregisterListener(sensorListener)

        handler = null

        timeContainer.reset()
        rateLimiter.reset()

        // Also removes all subscribers, so each must call start again.
        thresholds.clear()
    }

    private fun subscribe(
        rateHz: Int,
        resampler: Resampler?,
        listener: Listener
    ): Boolean {
        // Non-positive rates are refused without storing anything.
        if (rateHz <= 0) return false

        val threshold = toThreshold(rateHz)
        val rate = clampRate(rateHz)

        // Replaces any earlier entry for the same listener.
        thresholds[listener] = FrequencyThreshold(
            threshold = threshold,
            resampler = resampler
        )

        // Registration only happens in HARDWARE mode and when rateLimiter.updateMax accepts the
        // rate; otherwise the listener stays stored and false is returned.
        if (isHardware() && rateLimiter.updateMax(rate)) {
            startSampling(rate)

            return true
        }

        return false
    }

    /**
     * Receives sensor samples.
     */
    interface Listener {
        /**
         * Notify listener with sensor sample.
         */
        fun onSample(
            timestamp: Long,
            resolvedTime: Long,
            deliveryTime: Long,
            values: FloatArray,
        )
    }

    private data class TimeContainer(
        var timeProvider: TimeProvider,
        var timeSinceUnknownFirstSample: Long = 0,
        var timeDeliverySinceBootFirstSample: Long = 0,
    ) {
        /**
         * On the first call after reset, records the first sample time and the delivery time's
         * offset from timeProvider.nowSinceBoot(), with zero in both fields marking the unset
         * state; each timestamp is then converted relative to that base.
         */
        fun resolveTimestamp(ts: Long, tsd: Long): Long {
            if (timeSinceUnknownFirstSample == 0L &&
                timeDeliverySinceBootFirstSample == 0L
            ) {
                timeDeliverySinceBootFirstSample = tsd - timeProvider.nowSinceBoot()
                timeSinceUnknownFirstSample = ts
            }

            return timeProvider.convert(
                ts,
                timeSinceUnknownFirstSample,
                timeDeliverySinceBootFirstSample
            )
        }

        fun reset() {
            timeSinceUnknownFirstSample = 0
            timeDeliverySinceBootFirstSample = 0
        }
    }

    /**
     * Per-subscriber state passed to its resampler with each sample.
     */
    class FrequencyThreshold(
        var threshold: Int,
        val resampler: Resampler?
    ) {
        var sampleTime: Long = 0
        var deliveryTime: Long = 0
        var lastSampleTime: Long = 0
        var lastDeliveryTime: Long = 0
        var values: FloatArray = FloatArray(3)
    }

    private fun releaseHandler(handler: Handler?) {
        DeviceUtils.quitLooper(handler)
    }

    /**
     * Sampling period in microseconds: 50 Hz gives 20000, and 3 Hz gives 333333 after truncation.
     */
    private fun rateToDelayUs(rateHz: Int): Int {
        require(rateHz > 0) { "negative rate" }

        val us = 1000f / rateHz * 1000

        return us.toInt()
    }

    companion object {
        /**
         * 76% of the period in milliseconds, truncated: 50 Hz gives 15, 1000 Hz gives 0, and
         * non-positive rates give 0.
         */
        fun toThreshold(rateHz: Int): Int {
            if (rateHz <= 0) return 0

            val threshold = 1000f / rateHz * 0.76f

            return threshold.toInt()
        }

        fun sensorTypeName(sensorType: Int): String {
            return when (sensorType) {
                Sensor.TYPE_ACCELEROMETER -> "accel"
                Sensor.TYPE_GYROSCOPE -> "gyro"
                Sensor.TYPE_PRESSURE -> "baro"
                Sensor.TYPE_MAGNETIC_FIELD -> "magnet"
                else -> throw IllegalArgumentException("Sensor type not supported")
            }
        }
    }

    /**
     * Leaves positive rates unchanged; subscribe has already refused the rest.
     */
    private fun clampRate(rateHz: Int): Int {
        return if (rateHz <= 0) 0 else rateHz
    }

    private fun createSensorListener(): SensorEventListener {
        return object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                synchronized(thresholds) {
                    val values = DeviceUtils.copyFloats(event.values)
                    // SensorEvent timestamps are in nanoseconds; this yields milliseconds.
                    val sampleTime = event.timestamp / 1000000
                    val deliveryTime = timeProvider.now()
                    val resolvedTime = timeContainer.resolveTimestamp(
                        sampleTime, deliveryTime
                    )

                    // The single listener field, when set, gets every sample unfiltered before the
                    // subscribers.
                    listener?.onSample(
                        timestamp = sampleTime,
                        resolvedTime = resolvedTime,
                        deliveryTime = deliveryTime,
                        values = values
                    )

                    notifySubscribers(
                        timestamp = sampleTime,
                        resolvedTime = resolvedTime,
                        deliveryTime = deliveryTime,
                        values = values,
                        subscribers = thresholds
                    )
                }
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
        }
    }

    private fun isHardware(): Boolean {
        return mode === SensorMode.HARDWARE
    }
}
