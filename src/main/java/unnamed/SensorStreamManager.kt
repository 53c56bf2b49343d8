/*
 * Owns one SensorSampler each for the accelerometer, gyroscope, magnetic field and pressure
 * sensors. All four run in hardware mode and share one time source backed by ElapsedClock.
 * register starts the matching sampler if the device has that sensor, and unregister routes the
 * listener to the matching sampler. stop stops all four samplers. Any other sensor type is ignored
 * by register and unregister, and start and refresh do nothing.
 */
package unnamed

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

open class SensorStreamManager(private val context: Context) : SensorProvider {

    /**
     * First accessed in init while the samplers are built, so it is created during construction,
     * not deferred.
     */
    private val timeSourceLazy: Lazy<TimeProvider> = lazy { TimeSource() }
    
    private val timeSource: TimeProvider
        get() = timeSourceLazy.value

    private val accelerometer: SampleRateController
    private val gyroscope: SampleRateController
    private val magneticField: SampleRateController
    private val pressure: SampleRateController
    private var collector: SampleBuffer2? = null

    init {
        // The non-null cast throws if the system returns no sensor service.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val mode = SensorSampler.SensorMode.HARDWARE

        // Samplers are built even for sensors the device lacks; availability is checked only in
        // register.
        accelerometer = SensorSampler(Sensor.TYPE_ACCELEROMETER, mode, timeSource, sensorManager)
        gyroscope = SensorSampler(Sensor.TYPE_GYROSCOPE, mode,  timeSource, sensorManager)
        magneticField = SensorSampler(Sensor.TYPE_MAGNETIC_FIELD, mode,  timeSource, sensorManager)
        pressure = SensorSampler(Sensor.TYPE_PRESSURE, mode,  timeSource, sensorManager)
    }

    /**
     * Synchronized on the manager, so concurrent register and unregister calls run one at a time.
     */
    @Synchronized
    override fun register(type: Int, sample: Int, collector: Resampler?, listener: SensorSampler.Listener) {
        when (type) {
            Sensor.TYPE_ACCELEROMETER -> {
                // If the sensor is absent, the call does nothing and the listener is not told.
                if (SensorAvailability.hasSensor(Sensor.TYPE_ACCELEROMETER, context)) {
                    accelerometer.start(listener, sample, collector)
                }
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                if (SensorAvailability.hasSensor(Sensor.TYPE_MAGNETIC_FIELD, context)) {
                    magneticField.start(listener, sample, collector)
                }
            }
            Sensor.TYPE_GYROSCOPE -> {
                if (SensorAvailability.hasSensor(Sensor.TYPE_GYROSCOPE, context)) {
                    gyroscope.start(listener, sample, collector)
                }
            }
            Sensor.TYPE_PRESSURE -> {
                if (SensorAvailability.hasSensor(Sensor.TYPE_PRESSURE, context)) {
                    pressure.start(listener, sample, collector);
                }
            }
        }
    }

    @Synchronized
    override fun unregister(type: Int, listener: SensorSampler.Listener) {
        when (type) {
            Sensor.TYPE_ACCELEROMETER -> {
                accelerometer.addListener(listener)
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                magneticField.addListener(listener)
            }
            Sensor.TYPE_GYROSCOPE -> {
                gyroscope.addListener(listener)
            }
            Sensor.TYPE_PRESSURE -> {
                pressure.addListener(listener)
            }
        }
    }

    override fun start() {
        //Empty override method
    }

    /**
     * Stops all four samplers, whether or not each was started.
     */
    override fun stop() {
        accelerometer.stop()
        gyroscope.stop()
        pressure.stop()
        magneticField.stop()
    }

    override fun refresh() {
        //Empty override method
    }

    override fun setTestDataCollector(collector: SampleBuffer2?) {
        this.collector = collector
    }

    /**
     * now and nowSinceBoot read ElapsedClock directly. convert turns a sample timestamp into a
     * time using ElapsedClock.computeDelay with the first sample time and an offset.
     */
    private class TimeSource : TimeProvider {
        override fun now(): Long {
            return ElapsedClock.currentTime()
        }

        override fun nowSinceBoot(): Long {
            return ElapsedClock.elapsedRealtime()
        }

        override fun convert(timestamp: Long, firstSampleTime: Long, offset: Long): Long {
            return ElapsedClock.computeDelay(timestamp, firstSampleTime, offset)
        }
    }

    companion object
}
