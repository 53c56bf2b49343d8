/*
 * Registers listeners for the accelerometer, gyroscope, magnetometer and pressure sensor with
 * sensorProvider, and pushes each sample into dataSource. start runs the sensor setup, which does
 * nothing at all when the device has no accelerometer. Each sensor is then registered only if its
 * settings enable it, and the three motion sensors also need a positive frequency. The listener
 * fields record what was created, so stopSensors can unregister each one by sensor type.
 */
package unnamed

import android.hardware.Sensor

class SensorCollector(
    private val dataSource: EventSink2,
    private val config: ConfigSettings,
    private val sensorProvider: SensorProvider,
    private val testDataCollector: SensorHistory2
) {

    // Listeners registered with the sensor provider, kept for unregistering
    private var accelerometerListener: SensorSampler.Listener? = null
    private var gyroscopeListener: SensorSampler.Listener? = null
    private var magnetometerListener: SensorSampler.Listener? = null
    private var pressureListener: SensorSampler.Listener? = null

    private fun startAccelerometer() {
        // The listener is assigned before the settings check, so this field is set even when the
        // accelerometer ends up not registered.
        accelerometerListener = object : SensorSampler.Listener {
            override fun onSample(sensorTime: Long, eventTimestamp: Long, uptimeMs: Long, values: FloatArray) {
                dataSource.addAccelerometerSample(SensorItem(eventTimestamp, values))
            }
        }

        val accelerometerType = Sensor.TYPE_ACCELEROMETER
        val collectFreq = config.dataCollection.settings.sensors.accelerometer.frequency
        if (config.dataCollection.settings.sensors.accelerometer.isEnabled && collectFreq > 0) {
            // Integer division turns the configured frequency into a sampling period: 50 gives 20,
            // and 3 gives 333.
            val accelerometerPeriod = 1000 / collectFreq
            val accelerometer = ThrottledSensorFilter()
            sensorProvider.register(accelerometerType, accelerometerPeriod, accelerometer, accelerometerListener!!)
        }
    }

    private fun startGyroscope() {
        val gyroscopeType = Sensor.TYPE_GYROSCOPE
        val collectFreq = config.dataCollection.settings.sensors.gyroscope.frequency
        // Returns before the listener is created, so the field stays null and stopSensors skips
        // this sensor.
        if (!SensorAvailability.hasSensor(gyroscopeType, ServiceLocator.instance.appContext) ||
            !config.dataCollection.settings.sensors.gyroscope.isEnabled ||
            collectFreq <= 0
        ) {
            return
        }

        gyroscopeListener = object : SensorSampler.Listener {
            override fun onSample(sensorTime: Long, eventTimestamp: Long, uptimeMs: Long, values: FloatArray) {
                dataSource.addGyroscopeSample(SensorItem(eventTimestamp, values))
            }
        }

        val gyroscopePeriod = 1000 / collectFreq
        val barometer = BarometerSensor()
        sensorProvider.register(gyroscopeType, gyroscopePeriod, barometer, gyroscopeListener!!)
    }

    private fun startMagnetometer() {
        val magnetometerType = Sensor.TYPE_MAGNETIC_FIELD
        val collectFreq = config.dataCollection.settings.sensors.magnetometer.frequency
        if (!SensorAvailability.hasSensor(magnetometerType, ServiceLocator.instance.appContext) ||
            !config.dataCollection.settings.sensors.magnetometer.isEnabled ||
            collectFreq <= 0
        ) {
            return
        }

        magnetometerListener = object : SensorSampler.Listener {
            override fun onSample(sensorTime: Long, eventTimestamp: Long, uptimeMs: Long, values: FloatArray) {
                dataSource.addMagnetometerSample(SensorItem(eventTimestamp, values))
            }
        }

        val magnetometerPeriod = 1000 / collectFreq
        val barometer = BarometerSensor()
        sensorProvider.register(magnetometerType, magnetometerPeriod, barometer, magnetometerListener!!)
    }

    private fun startPressure() {
        val pressureType = Sensor.TYPE_PRESSURE
        if (!SensorAvailability.hasSensor(pressureType, ServiceLocator.instance.appContext)) {
            return
        }

        if (!config.dataCollection.settings.pressure.isEnabled) {
            return
        }

        pressureListener = object : SensorSampler.Listener {
            override fun onSample(sensorTime: Long, eventTimestamp: Long, uptimeMs: Long, values: FloatArray) {
                // Only the first value of the event is kept as the pressure reading.
                dataSource.addPressureSample(TripSegment(eventTimestamp, values[0]))

                // Trims from the head every sample at least historySeconds older than the new one,
                // assuming the oldest sample comes first. With 10 seconds and a new timestamp of
                // 25000, a head at 15000 is removed and one at 15001 is kept.
                var head = dataSource.pressureSamples.first
                while (head != null && eventTimestamp - head.timestamp >= config.dataCollection.settings.pressure.historySeconds * 1000) {
                    dataSource.pressureSamples.remove(head)
                    head = dataSource.pressureSamples.first
                }
            }
        }

        // Pressure uses this fixed period instead of a configured frequency.
        val pressurePeriod = 5
        val barometer = BarometerSensor()
        sensorProvider.register(pressureType, pressurePeriod, barometer, pressureListener!!)
    }

    private fun startSensors() {
        // Without an accelerometer none of the four sensors starts, even ones the device has.
        if (!SensorAvailability.hasSensor(Sensor.TYPE_ACCELEROMETER, ServiceLocator.instance.appContext)) {
            return
        }

        startAccelerometer()
        startGyroscope()
        startMagnetometer()
        startPressure()
    }

    fun stopSensors() {
        // Each sensor is unregistered only if its listener was created. The fields are not
        // cleared, so a later call unregisters the same listeners again.
        accelerometerListener?.let { sensorProvider.unregister(Sensor.TYPE_ACCELEROMETER, it) }
        gyroscopeListener?.let { sensorProvider.unregister(Sensor.TYPE_GYROSCOPE, it) }
        magnetometerListener?.let { sensorProvider.unregister(Sensor.TYPE_MAGNETIC_FIELD, it) }
        pressureListener?.let { sensorProvider.unregister(Sensor.TYPE_PRESSURE, it) }
    }

    fun start() {
        startSensors()
    }

}
