/*
 * Construction creates the dump manager and, when CPU collection is configured, the CPU writers;
 * each of the two adds one to activeCount. startSensors registers a listener for every enabled
 * sensor the device has, and each listener feeds a SensorHistory and an AvgData rate tracker.
 * fileWriter is paused while sensors run and resumed when stopSensors unregisters them. On stop,
 * each output's completion decrements activeCount, and the listener is told once the count reaches
 * zero. The dump manager pulls SensorSpec lists from buildSensorConfigs whenever it asks for them.
 */
package unnamed

import android.content.Context
import android.hardware.Sensor
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import unnamed.SampleBuffer.SaveCallback
import unnamed.SensorAvailability.hasSensor
import unnamed.SensorSpec.SensorType

/**
 * Records one trip. Sensor samples go through SensorHistory buffers into dumpManager, and CPU data through
 * fileWriter and sessionWriter. stop() reports onStop once every started output has finished.
 */
internal class TripRecorder2(
    private val context: Context, private val startState: RecordingState,
    private val sensorProvider: SensorProvider, private val config: ConfigSettings,
    val tripFileManager: DrivingFileManager, private val testDataCollector: SampleBuffer2
) : TripLifecycle.Callback {

  private lateinit var dumpManager: DumpManager
  /**
   * Stays null when the sensor is disabled, its period works out to 0, or the device lacks it.
   * buildSensorConfigs and stop skip null buffers.
   */
  private var accelBuffer: SensorHistory? = null
  private var gyroBuffer: SensorHistory? = null
  private var magnetBuffer: SensorHistory? = null
  private var baroBuffer: SensorHistory? = null
  /**
   * Kept so that unregisterListeners passes the same instance that was registered.
   */
  private var accelListener: SensorSampler.Listener? = null
  private var gyroListener: SensorSampler.Listener? = null
  private var magnetListener: SensorSampler.Listener? = null
  private var baroListener: SensorSampler.Listener? = null
  private var fileWriter: BufferedFileWriter? = null
  private var sessionWriter: SessionWriter? = null
  /**
   * Never reset, so averages span every running period of the recorder, including after
   * stopSensors/startSensors.
   */
  private val accelAvg = AvgData()
  private val gyroAvg = AvgData()
  private val magnetAvg = AvgData()
  private val baroAvg = AvgData()
  /**
   * Makes repeated startSensors or stopSensors calls no-ops until the other one runs.
   */
  private val running = AtomicBoolean(false)
  /**
   * Counts the outputs that must finish before onStop: one for dumpManager, plus one when the CPU
   * writers exist. It is incremented only during construction.
   */
  private val activeCount = AtomicInteger(0)

  /**
   * dumpManager is lateinit and every SensorHistory is built on it, so it must exist before
   * startSensors is called.
   */
  init {
    startDumpManager()
    startWriters()
  }

  /**
   * Flushes buffered samples, then waits for the completions. Without CPU writers, only the dump
   * callback decrements, so onStop follows it alone. Sensors are not unregistered here.
   */
  override fun stop(listener: TripLifecycle.Listener) {
    accelBuffer?.requestFlush()
    gyroBuffer?.requestFlush()
    magnetBuffer?.requestFlush()
    baroBuffer?.requestFlush()

    dumpManager.setCompletionCallback(object : DumpCallbacks.Callback {
      override fun onDone() = decrementActive(listener)
    })

    fileWriter?.apply {
      // The CPU writer is started before it is asked to stop when complete. onSave then moves the
      // remaining work to a background thread.
      start()
      stopWhenComplete(object : SaveCallback {
        override fun onSave() {
          // run writer completion in background
          BackgroundExecutor.getInstance().execute(Runnable {
            // Zipping happens only after the session details are written and the session writer is
            // closed. The decrement is posted back to the main thread afterwards.
            sessionWriter?.addCpuDetails(params)
            sessionWriter?.writeAndClose()
            tripFileManager.zipCpuFreqAndSensors()
            // return to the main thread
            Handler(Looper.getMainLooper()).post { decrementActive(listener) }
          })
        }
      })
    }

  }

  /**
   * Rebuilt on every dumpManager request, so averageFrequency reflects the samples received so
   * far. The second SensorSpec argument is 1000 / samplingFreqMsec; for example, 20 gives 50. A
   * value of 0 is skipped before dividing.
   */
  private fun buildSensorConfigs(): ArrayList<SensorSpec> {
    val result = ArrayList<SensorSpec>()
    if (accelBuffer != null) {
      val configFreq = config.dataCollection.sensorConfig.accelConfig.samplingFreqMsec
      if (configFreq > 0) result.add(
          SensorSpec(
              SensorType.accel, 1000 / configFreq, accelAvg.averageFrequency,
              ManufacturerUtils.getSensorResolution(
                  context,
                  Sensor.TYPE_ACCELEROMETER
              )
          )
      )
    }
    if (gyroBuffer != null) {
      val configFreq = config.dataCollection.sensorConfig.gyroConfig.samplingFreqMsec
      if (configFreq > 0) result.add(
          SensorSpec(
              SensorType.gyro, 1000 / configFreq, gyroAvg.averageFrequency,
              ManufacturerUtils.getSensorResolution(context, Sensor.TYPE_GYROSCOPE)
          )
      )
    }
    if (magnetBuffer != null) {
      val configFreq = config.dataCollection.sensorConfig.magnetConfig.samplingFreqMsec
      if (configFreq > 0) result.add(
          SensorSpec(
              SensorType.magnet, 1000 / configFreq, magnetAvg.averageFrequency,
              ManufacturerUtils.getSensorResolution(
                  context,
                  Sensor.TYPE_MAGNETIC_FIELD
              )
          )
      )
    }
    if (baroBuffer != null) {
      val configFreq = config.dataCollection.sensorConfig.baroConfig.samplingFreqMsec
      if (configFreq > 0) result.add(
          SensorSpec(
              SensorType.baro, 1000 / configFreq, baroAvg.averageFrequency,
              ManufacturerUtils.getSensorResolution(
                  context,
                  Sensor.TYPE_PRESSURE
              )
          )
      )
    }

    return result
  }

  /**
   * Closes the dump output, marks the session writer finished and flushes CPU data. It does not
   * unregister sensors or change running.
   */
  fun pauseDumps() {
    dumpManager.closeOutput()
    sessionWriter?.finished?.set(true)
    fileWriter?.flush()
  }

  /**
   * Registration needs the sensor enabled, a positive configured value, a positive period and a
   * sensor present on the device. For example, 100 gives a period of 10, while values above 1000
   * give 0 after integer division and are skipped.
   */
  private fun startAccelerometer() {
    val accelConfig = config.dataCollection.sensorConfig.accelConfig
    val freqMsec = accelConfig.samplingFreqMsec
    if (accelConfig.isEnabled && freqMsec > 0) {
      val samplingPeriodMs = 1000 / freqMsec
      if (samplingPeriodMs > 0 && hasSensor(Sensor.TYPE_ACCELEROMETER, context)) {
        accelBuffer =
            SensorHistory(
                "accelBuffer", "accelInG", dumpManager, samplingPeriodMs,
                accelConfig.saveFreqSec
            )
        // Each sample goes both to the history buffer and to the rate tracker, using ts, the
        // second timestamp argument.
        accelListener = object : SensorSampler.Listener {
          override fun onSample(sensorTime: Long, ts: Long, epochUtc: Long, values: FloatArray) {
            accelBuffer?.addSample(values, ts, epochUtc)
            accelAvg.addSample(ts)
          }
        }
        sensorProvider.register(
            Sensor.TYPE_ACCELEROMETER, samplingPeriodMs,
            AccelerometerSource(), accelListener!!
        )
      }
    }
  }

  /**
   * Gated the same way as the accelerometer, but uses ScalarSensorSource as the resampler.
   */
  private fun startBarometer() {
    val baroConfig = config.dataCollection.sensorConfig.baroConfig
    val freq = baroConfig.samplingFreqMsec
    if (baroConfig.enabled && freq > 0) {
      val samplingPeriodMs = 1000 / freq
      if (samplingPeriodMs > 0 && hasSensor(Sensor.TYPE_PRESSURE, context)) {
        baroBuffer = SensorHistory(
            "baroBuffer", "pressure", dumpManager, samplingPeriodMs,
            baroConfig.saveFreqSec
        )
        baroListener = object : SensorSampler.Listener {
          override fun onSample(sensorTime: Long, ts: Long, epochUtc: Long, values: FloatArray) {
            baroBuffer?.addSample(values, ts, epochUtc)
            baroAvg.addSample(ts)
          }
        }
        sensorProvider.register(
            Sensor.TYPE_PRESSURE, samplingPeriodMs,
            ScalarSensorSource(), baroListener!!
        )
      }
    }
  }

  /**
   * Both writers are created together and never cleared, so sessionWriter is non-null exactly when
   * fileWriter is. Together they count as a single pending output.
   */
  private fun startWriters() {
    val cpuConfig = config.dataCollection.sensorConfig.cpuConfig
    if (cpuConfig.isEnabled && cpuConfig.samplingFreqMsec > 0) {
      sessionWriter = SessionWriter(startState.tripId, tripFileManager)
      fileWriter = BufferedFileWriter(
          cpuConfig.saveFreqSec, cpuConfig.samplingFreqMsec,
          startState.tripId, tripFileManager
      )
      activeCount.incrementAndGet()
    }
  }

  /**
   * Gated like the accelerometer, with GyroscopeSource as the resampler.
   */
  private fun startGyroscope() {
    val gyroConfig = config.dataCollection.sensorConfig.gyroConfig
    val freq = gyroConfig.samplingFreqMsec
    if (gyroConfig.isEnabled && freq > 0) {
      val samplingPeriodMs = 1000 / freq
      if (samplingPeriodMs > 0 && hasSensor(Sensor.TYPE_GYROSCOPE, context)) {
        gyroBuffer = SensorHistory(
            "gyroBuffer", "rotationRate", dumpManager, samplingPeriodMs,
            gyroConfig.saveFreqSec
        )
        gyroListener = object : SensorSampler.Listener {
          override fun onSample(sensorTime: Long, ts: Long, epochUtc: Long, values: FloatArray) {
            gyroBuffer?.addSample(values, ts, epochUtc)
            gyroAvg.addSample(ts)
          }
        }
        sensorProvider.register(
            Sensor.TYPE_GYROSCOPE, samplingPeriodMs,
            GyroscopeSource(), gyroListener!!
        )
      }
    }
  }

  /**
   * Gated like the accelerometer; it shares ScalarSensorSource with the barometer.
   */
  private fun startMagnetometer() {
    val magnetConfig = config.dataCollection.sensorConfig.magnetConfig
    val freq = magnetConfig.samplingFreqMsec
    if (magnetConfig.isEnabled && freq > 0) {
      val samplingPeriodMs = 1000 / freq
      if (samplingPeriodMs > 0 && hasSensor(Sensor.TYPE_MAGNETIC_FIELD, context)) {
        magnetBuffer = SensorHistory(
            "magnetBuffer", "magnitude", dumpManager, samplingPeriodMs,
            magnetConfig.saveFreqSec
        )
        magnetListener = object : SensorSampler.Listener {
          override fun onSample(sensorTime: Long, ts: Long, epochUtc: Long, values: FloatArray) {
            magnetBuffer?.addSample(values, ts, epochUtc)
            magnetAvg.addSample(ts)
          }
        }
        sensorProvider.register(
            Sensor.TYPE_MAGNETIC_FIELD, samplingPeriodMs, ScalarSensorSource(),
            magnetListener!!
        )
      }
    }
  }

  /**
   * Even when no sensor qualifies, running becomes true and fileWriter is still paused.
   */
  fun startSensors() {
    if (!running.get()) {
      startAccelerometer()
      startGyroscope()
      startMagnetometer()
      startBarometer()
      fileWriter?.pause()
      running.set(true)
    }
  }

  /**
   * Listener and buffer fields are left in place, so a later startSensors replaces them with new
   * ones.
   */
  fun stopSensors() {
    if (running.get()) {
      unregisterListeners()
      fileWriter?.resume()
      running.set(false)
    }
  }

  /**
   * Sensors that were never started have null listeners and are skipped.
   */
  private fun unregisterListeners() {
    accelListener?.apply { sensorProvider.unregister(Sensor.TYPE_ACCELEROMETER, this) }
    gyroListener?.apply { sensorProvider.unregister(Sensor.TYPE_GYROSCOPE, this) }
    magnetListener?.apply { sensorProvider.unregister(Sensor.TYPE_MAGNETIC_FIELD, this) }
    baroListener?.apply { sensorProvider.unregister(Sensor.TYPE_PRESSURE, this) }
  }

  /**
   * Called from the dump callback and from the main-thread post. Under the lock, only the call
   * that takes the count to 0 fires onStop. For example, with CPU writers the count goes 2 → 1,
   * then 1 → 0, and onStop runs on the second call.
   */
  private fun decrementActive(listener: TripLifecycle.Listener) {
    synchronized(activeCount) {
      if (activeCount.decrementAndGet() == 0) {
        listener.onStop()
      }
    }
  }

  /**
   * Must run before any start method, because every SensorHistory takes dumpManager. The supplier
   * defers to buildSensorConfigs, so specs reflect the buffers that exist when it is called.
   */
  private fun startDumpManager() {
    dumpManager = DumpManager(startState.tripTimeStamp, config, tripFileManager)
    dumpManager.setSensorDataSource(object : DumpCallbacks.ItemsSupplier {
      override fun getItems(): ArrayList<SensorSpec> = buildSensorConfigs()
    })
    activeCount.incrementAndGet()
  }

  companion object {

  }

  /**
   * Averages instantaneous rates as 1000 / period, so ts is read in milliseconds. For example, ts
   * 1000, 1020, 1040: the first only seeds prevSampleTsc, then two periods of 20 give 50 each, for
   * an average of 50.
   */
  data class AvgData (
      var prevSampleTsc: Long = 0L,
      var sampleFrequencyCounter: Int = 0,
      var sampleFrequencySum: Float = 0f
  ) {
    // returns average sample frequency
    val averageFrequency: Float
      get() {
        val freqSum = sampleFrequencySum
        // Stays 0 until two samples with increasing timestamps have arrived.
        return if (sampleFrequencyCounter > 0) {
          freqSum / sampleFrequencyCounter
        } else {
          0f
        }
      }

    fun addSample(tsc: Long) {
      val eventPeriod = tsc - prevSampleTsc
      // A period of zero or less is not counted, but that timestamp still becomes the new
      // reference.
      if (prevSampleTsc != 0L && eventPeriod > 0L) {
        sampleFrequencyCounter++
        sampleFrequencySum += (1000f / eventPeriod)
      }
      prevSampleTsc = tsc
    }
  }

}
