/*
 * Feeds accelerometer, gyroscope and barometer samples and location updates into a crash detection
 * core, and passes each detected crash to a report manager that runs validation and reporting.
 * Construction does the setup: it decides the enabled flag, clears session history, builds the
 * core, the helper and the three sensor listeners, then reads the sample rates.
 * registerSensorListeners starts the core and subscribes sensors and location; pauseCrashDetection
 * and stopCrashDetection undo different parts of that. Each listener counts its samples and their
 * arrival times, and getSensorReadings turns those counts into measured frequencies for the
 * validation report. One lock orders crash callbacks against changes to validationFlag, and
 * validationFlag decides whether the host's onDetectionStopped is called.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import com.pririvia.sdk.SDKRuntimeConfigurator
import java.math.RoundingMode
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sensors are subscribed through sensorProvider, location through locationProvider, and context,
 * config and the network module come from internalDataProvider.
 */
class CrashDetectionManager(
    val startState: TripContext,
    val sensorProvider: SensorProvider,
    val locationProvider: LocationProvider2,
    private var dataCollector: TripRecorder,
    val testDataCollector: SampleBuffer2,
    private var internalDataProvider: CrashDetectionHost,
) : ResultCallback2 {
    private lateinit var crashDetectHelper: CrashReportManager
    /**
     * Fixed in init; while false, starting, location updates, stopping the core and the
     * in-progress check all skip the core, though pauseCrashDetection still unregisters sensors.
     */
    private var crashDetectionEnabled: Boolean = false
    /**
     * Set from the config at the end of init; a rate of zero or less means that sensor is never
     * registered.
     */
    private var accelSampleRate: Int = 0
    private var gyroSampleRate: Int = 0
    private var baroSampleRate: Int = 0
    private lateinit var crashDetectionCore: CrashDetectionCore

    private lateinit var gyroListener: SensorSampler.Listener
    private lateinit var accelListener: SensorSampler.Listener
    private lateinit var baroListener: SensorSampler.Listener

    /**
     * Times are SystemClock.elapsedRealtime milliseconds, and 0 means no sample has arrived yet;
     * nothing in this class resets them, so frequencies average over every sample since
     * construction.
     */
    private var baroFirstTime = 0L
    private var accelFirstTime = 0L
    private var gyroFirstTime = 0L
    private var baroLastTime = 0L
    private var accelLastTime = 0L
    private var gyroLastTime = 0L
    private var gyroCount = 0L
    private var accelCount = 0L
    private var baroCount = 0L

    /**
     * When false, neither onCrashEnded nor onValidationFinished forwards onDetectionStopped to the
     * host.
     */
    private val validationFlag = AtomicBoolean(false)

    /**
     * Held by both core callbacks and by setValidationInProgress, so a flag change cannot fall
     * between a callback's checks and its action.
     */
    private val lock = Object()

    init {
        val configEnabled = internalDataProvider.getConfig().crashDetection.enabled
        val configFallbackEnabled = internalDataProvider.getConfig().crashDetection.isFallbackEnabled()
        val sdkEnabled = SDKRuntimeConfigurator.getInstance().isCrashDetectionEnabled()
        // Example: config enabled with fallback off and the runtime switch off gives false; config
        // disabled always gives false.
        this.crashDetectionEnabled = configEnabled && (configFallbackEnabled || sdkEnabled)
        SessionManager.getInstance().clearHistory();
        // The core's callback reads crashDetectHelper only when it fires, so the helper has to
        // exist before registerSensorListeners starts the core.
        initCrashDetectionCore()
        initCrashDetectHelper()
        createSensorListeners()

        // Initialize sensor sample rates from algo params
        accelSampleRate = internalDataProvider.getConfig().algoParams.accelRate()
        gyroSampleRate = internalDataProvider.getConfig().algoParams.gyroRate()
        baroSampleRate = internalDataProvider.getConfig().algoParams.baroRate()
    }

    fun initCrashDetectionCore() {
        crashDetectionCore = CrashDetectionCore()
        crashDetectionCore.setCallback(object : CrashDetectionCore.CrashDetectionCallback {

            // Forwards a stop only when no validation sync is running and the flag is set; while
            // syncing, onValidationFinished forwards it instead.
            override fun onCrashEnded() {
                synchronized((lock)) {
                    if (!crashDetectHelper.isSyncing() && validationFlag.get()) {
                        internalDataProvider.onDetectionStopped()
                    }
                }
            }

            override fun onCrashDetected(
                window: SensorWindow,
                trip: TripInfo,
            ) {
                synchronized((lock)) {
                    // A crash detected while a validation sync is running is dropped, so only one
                    // crash session runs at a time.
                    if (!crashDetectHelper.isSyncing()) {
                        crashDetectHelper.startCrashSession(
                            dataCollector,
                            crashDetectionCore,
                            trip,
                            crashDetectionCore.evaluation,
                        )
                    }
                }
            }
        })
    }

    fun initCrashDetectHelper() {
        crashDetectHelper =
            CrashReportManager(
                internalDataProvider.getContext(),
                startState,
                internalDataProvider.getConfig(),
                internalDataProvider.getRequestModule(),
            )
        crashDetectHelper.setListener(object : ValidationListener {
            // Takes no lock, unlike the core callbacks; an exception from the host is printed and
            // swallowed.
            override fun onValidationFinished() {
                try {
                    if (validationFlag.get()) {
                        internalDataProvider.onDetectionStopped()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Delegates to the outer method, so the report carries the sample rates measured here.
            override fun getSensorReadings(): ArrayList<SensorSpec> {
                return this@CrashDetectionManager.getSensorReadings()
            }
        })
    }

    /**
     * True while either a validation sync or a drop analysis is running; logs both states on each
     * call and is always false when detection is disabled.
     */
    fun isCrashInProgress(): Boolean {
        if (crashDetectionEnabled) {
            PingManager.getInstance().logMessage(
                PingManager.EventType.debug,
                "crash - validation in progress = ${crashDetectHelper.isSyncing()}"
            )
            PingManager.getInstance().logMessage(
                PingManager.EventType.debug,
                "crash - drop analysys in progress = ${crashDetectionCore.isDropAnalysisInProgress()}"
            )
            return crashDetectHelper.isSyncing() || crashDetectionCore.isDropAnalysisInProgress()
        }
        return false
    }

    fun setValidationInProgress(flag: Boolean) {
        synchronized(lock) {
            validationFlag.set(flag)
        }
    }

    fun registerSensorListeners() {
        if (crashDetectionEnabled) {
            // The core is started before any sensor is subscribed, so the first samples reach a
            // running core.
            crashDetectionCore.start(internalDataProvider.getContext(), startState, dataCollector)

            // A sensor is subscribed only if the device has it and its configured rate is above
            // zero, and each type gets its own new filter instance.
            if (SensorAvailability.hasSensor(android.hardware.Sensor.TYPE_ACCELEROMETER, internalDataProvider.getContext())) {
                val accelSr = accelSampleRate
                if (accelSr > 0) {
                    val accelPipe = ThrottledSensorFilter()
                    sensorProvider.register(
                        android.hardware.Sensor.TYPE_ACCELEROMETER,
                        accelSr,
                        accelPipe,
                        accelListener
                    )
                }
            }
            if (SensorAvailability.hasSensor(android.hardware.Sensor.TYPE_GYROSCOPE, internalDataProvider.getContext())) {
                val gyroSr = gyroSampleRate
                if (gyroSr > 0) {
                    val gyroPipe = FrequencyFilter()
                    sensorProvider.register(
                        android.hardware.Sensor.TYPE_GYROSCOPE,
                        gyroSr,
                        gyroPipe,
                        gyroListener
                    )
                }
            }
            if (SensorAvailability.hasSensor(android.hardware.Sensor.TYPE_PRESSURE, internalDataProvider.getContext())) {
                val baroSr = baroSampleRate
                if (baroSr > 0) {
                    val baroPipe = BarometerSensor()
                    sensorProvider.register(
                        android.hardware.Sensor.TYPE_PRESSURE,
                        baroSr,
                        baroPipe,
                        baroListener
                    )
                }
            }
            // Location results then arrive through onResult.
            locationProvider.addListener(this)
        }
    }

    fun setTripState(stopState: StopState) {
        crashDetectHelper.setTripState(stopState)
    }

    /**
     * Removes only the sensor listeners; the core keeps running and location updates keep
     * arriving.
     */
    fun pauseCrashDetection() {
        unregisterSensorListeners()
    }

    /**
     * The location always reaches the helper, but the core's drive state moves only when no
     * validation sync is running.
     */
    override fun onResult(locSrc: LocationEvent) {
        crashDetectHelper.setCurrentLocation(locSrc)
        if (!crashDetectHelper.isSyncing()) {
            updateDriveState(dataCollector.gpsTrailCollector)
        }
    }

    fun updateDriveState(trail: LocationTrail) {
        if (crashDetectionEnabled) {
            CrashReportManager.updateLastSample(trail)
            crashDetectionCore.updateLocation()
        }
    }

    /**
     * The location listener is removed even when detection is disabled; sensors are not
     * unregistered here, which needs pauseCrashDetection.
     */
    fun stopCrashDetection() {
        locationProvider.removeListener(this)
        if (crashDetectionEnabled) {
            crashDetectionCore.stop()
        }
    }

    /**
     * Average rate = 1000 / ((last - first) / (count - 1)), rounded half-even to one decimal.
     * Example: first 1000, last 3000, count 101 gives 20 ms per interval and 50.0 Hz. An exception
     * stops the list at the last entry already added.
     */
    fun getSensorReadings(): ArrayList<SensorSpec> =
        ArrayList<SensorSpec>().apply {
            try {
                // Get sensor readings for accelerometer
                val accelFrequency =
                    if (accelCount > 1 && accelLastTime > accelFirstTime) {
                        ((((accelLastTime - accelFirstTime).toDouble() / (accelCount - 1))).let {
                            1000 / it
                        }).toBigDecimal().setScale(1, RoundingMode.HALF_EVEN)
                            .toFloat()
                    } else {
                        // Fewer than two samples, or no elapsed time between them, reports 0.
                        0f
                    }
                add(
                    SensorSpec(
                        type = SensorSpec.SensorType.accel,
                        requestRate = accelSampleRate,
                        averageFrequency = accelFrequency,
                        recordResolution = DeviceUtils.getSensorResolution(
                            internalDataProvider.getContext(),
                            android.hardware.Sensor.TYPE_ACCELEROMETER
                        )
                    ),
                )
                // Get sensor readings for gyroscope
                val gyroFrequency =
                    if (gyroCount > 1 && gyroLastTime > gyroFirstTime) {
                        ((((gyroLastTime - gyroFirstTime).toDouble() / (gyroCount - 1))).let {
                            1000 / it
                        }).toBigDecimal().setScale(1, RoundingMode.HALF_EVEN)
                            .toFloat()
                    } else {
                        0f
                    }
                add(
                    SensorSpec(
                        type = SensorSpec.SensorType.gyro,
                        requestRate = gyroSampleRate,
                        averageFrequency = gyroFrequency,
                        recordResolution = DeviceUtils.getSensorResolution(
                            internalDataProvider.getContext(),
                            android.hardware.Sensor.TYPE_GYROSCOPE
                        )
                    ),
                )
                // Get sensor readings for barometer
                val baroFrequency =
                    if (baroCount > 1 && baroLastTime > baroFirstTime) {
                        ((((baroLastTime - baroFirstTime).toDouble() / (baroCount - 1))).let {
                            1000 / it
                        }).toBigDecimal().setScale(1, RoundingMode.HALF_EVEN)
                            .toFloat()
                    } else {
                        0f
                    }
                add(
                    SensorSpec(
                        type = SensorSpec.SensorType.baro,
                        requestRate = baroSampleRate,
                        averageFrequency = baroFrequency,
                        recordResolution = DeviceUtils.getSensorResolution(
                            internalDataProvider.getContext(),
                            android.hardware.Sensor.TYPE_PRESSURE
                        )
                    ),
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    fun createSensorListeners() {
        // Arrival is stamped with elapsedRealtime when the callback runs, not with the sensor's
        // own timestamp, so the measured rate includes delivery jitter.
        baroListener = object : SensorSampler.Listener {

            override fun onSample(timestamp: Long, sensorTimestamp: Long, elapsedTime: Long, values: FloatArray) {
                if (baroFirstTime == 0L) {
                    baroFirstTime = SystemClock.elapsedRealtime()
                }
                baroLastTime = SystemClock.elapsedRealtime()
                baroCount += 1
                crashDetectionCore.onBaroSample(timestamp, sensorTimestamp, elapsedTime, values)
            }
        }

        accelListener = object : SensorSampler.Listener {
            override fun onSample(timestamp: Long, sensorTimestamp: Long, elapsedTime: Long, values: FloatArray) {
                if (accelFirstTime == 0L) {
                    accelFirstTime = SystemClock.elapsedRealtime()
                }
                accelLastTime = SystemClock.elapsedRealtime()
                accelCount += 1
                crashDetectionCore.onAccelSample(timestamp, sensorTimestamp, elapsedTime, values)
            }
        }

        gyroListener = object : SensorSampler.Listener {
            override fun onSample(timestamp: Long, sensorTimestamp: Long, elapsedTime: Long, values: FloatArray) {
                if (gyroFirstTime == 0L) {
                    gyroFirstTime = SystemClock.elapsedRealtime()
                }
                gyroLastTime = SystemClock.elapsedRealtime()
                gyroCount += 1
                crashDetectionCore.onGyroSample(timestamp, sensorTimestamp, elapsedTime, values)
            }
        }
    }

    /**
     * Unregisters all three types, including ones that were never registered because the sensor
     * was missing or its rate was zero.
     */
    fun unregisterSensorListeners() {
        sensorProvider.unregister(android.hardware.Sensor.TYPE_ACCELEROMETER, accelListener)
        sensorProvider.unregister(android.hardware.Sensor.TYPE_GYROSCOPE, gyroListener)
        sensorProvider.unregister(android.hardware.Sensor.TYPE_PRESSURE, baroListener)
    }

    /**
     * Supplies context, config and the network module, and receives the signal that detection
     * should stop.
     */
    interface CrashDetectionHost {
        fun getContext(): Context
        fun getConfig(): ConfigSettings
        fun onDetectionStopped()
        fun getRequestModule(): NetworkManager
    }

    /**
     * Implemented inline in initCrashDetectHelper.
     */
    interface ValidationListener {
        fun getSensorReadings(): ArrayList<SensorSpec>
        fun onValidationFinished()
    }
}
