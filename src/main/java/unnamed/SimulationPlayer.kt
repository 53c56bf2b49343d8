/*
 * Replays a recorded trip from an IDataSource while acting as the sensor, location and
 * device-state source. start() reads the trip start time from the listener. startPlayback then
 * either runs a paced loop on a HandlerThread or, in FAST_FORWARD, dispatches the whole timeline
 * at once. In the paced loop each message pulls one sample, dispatches it and schedules the next
 * after a delay measured against time since playback began. dispatchSample rebases each sample's
 * delta timestamps onto tripStartTime and routes it by type to one of four SensorSampler
 * instances, the location subscribers or the items listener. The running flag, also used as a
 * lock, gates start, stop and the loop.
 */
package unnamed

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import android.widget.Toast
import com.pririvia.simulation.data.DeviceEventSample
import com.pririvia.simulation.data.LocationSample
import com.pririvia.simulation.data.SensorSample
import com.pririvia.simulation.data.SimSample
import com.pririvia.simulation.dispatcher.IDataSource
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

class SimulationPlayer(
    private val mode: SimulationMode,
    private val dataSource: IDataSource,
    private val listener: PlaybackListener?
) : SensorProvider, LocationProvider2, DeviceStateSource {
    /**
     * tripStartTime is read once, in start(); onPlaybackComplete is posted to the main looper
     * after playback ends, 1000 ms later in paced modes and 500 ms in fast-forward.
     */
    interface PlaybackListener {
        val tripStartTime: Long
        fun onPlaybackComplete()
    }

    /**
     * Every add, remove, clear and iteration also locks the list explicitly, since iterating a
     * synchronized list needs that lock; null entries are skipped on dispatch.
     */
    private val locationSubscribers: MutableList<ResultCallback2?> =
        Collections.synchronizedList<ResultCallback2?>(ArrayList<ResultCallback2?>())

    /**
     * Receives EVENT_SAMPLE device states; there is only one, replaced by setItemsListener.
     */
    private var eventListener: ItemsListener? = null
    /**
     * Created in startPlayback on the main looper, so completion posts do nothing before the first
     * start.
     */
    private var mainHandler: Handler? = null
    private var playbackThread: HandlerThread? = null
    /**
     * Calls scheduleNextSample on playbackThread for every message, whatever its content.
     */
    private var playbackHandler: Handler? = null
    /**
     * True from startPlayback until stopPlayback, and also the monitor that keeps start and stop
     * from overlapping.
     */
    private val running = AtomicBoolean(false)

    private var tripStartTime: Long = 0

    private var playbackStartTime: Long = 0


    // Simulated sensors for gyroscope, accelerometer, magnetic field and pressure
    private val gyroSensor: SensorSampler
    private val accelSensor: SensorSampler
    private val magnetSensor: SensorSampler
    private val baroSensor: SensorSampler
    /**
     * Volatile because it is written on the playback thread and read by getLastLocation from any
     * thread.
     */
    @Volatile
    private var lastPlayedLocation: android.location.Location? = null

    /**
     * In SIMULATION_GPS_ONLY the samplers use hardware sensors and recorded motion samples are
     * dropped in dispatchSample; in every other mode the samplers are fed recorded data. One
     * PlaybackClock is shared by all four samplers.
     */
    init {
        val sensorMode: SensorSampler.SensorMode =
            if (mode == SimulationMode.SIMULATION_GPS_ONLY) SensorSampler.SensorMode.HARDWARE else SensorSampler.SensorMode.SIMULATED

        val playbackClock = PlaybackClock()
        val context = AppContext.appContext
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        this.gyroSensor = SensorSampler(Sensor.TYPE_GYROSCOPE, sensorMode, playbackClock, manager)
        this.accelSensor = SensorSampler(Sensor.TYPE_ACCELEROMETER, sensorMode, playbackClock, manager)
        this.magnetSensor = SensorSampler(Sensor.TYPE_MAGNETIC_FIELD, sensorMode, playbackClock, manager)
        this.baroSensor = SensorSampler(Sensor.TYPE_PRESSURE, sensorMode, playbackClock, manager)
    }

    private fun dispatchSample(sample: SimSample?) {
        // A null sample throws here. Both rebased times are stored on the sample itself, e.g.
        // tripStartTime 50000 and deltaTimeTSC 120 give recalculatedTSC 50120.
        sample!!.recalculatedTSC = tripStartTime + sample.deltaTimeTSC
        sample.recalculatedTSD = tripStartTime + sample.deltaTimeTSD // recalculating elapsed time

        when (sample.type) {
            SimSample.Type.ACCEL_SAMPLE -> if (mode == SimulationMode.SIMULATION_GPS_ONLY) return else {
                // The rebased TSC is passed as both of the first two arguments; a SensorSample
                // with null values throws.
                accelSensor.dispatchSensorEvent(
                    sample.recalculatedTSC,
                    sample.recalculatedTSC,
                    sample.recalculatedTSD,
                    (sample as SensorSample?)!!.values!!
                )
            }

            SimSample.Type.GYRO_SAMPLE -> if (mode == SimulationMode.SIMULATION_GPS_ONLY) return else {
                gyroSensor.dispatchSensorEvent(
                    sample.recalculatedTSC,
                    sample.recalculatedTSC,
                    sample.recalculatedTSD,
                    (sample as SensorSample?)!!.values!!
                )
            }

            SimSample.Type.MAGNET_SAMPLE -> if (mode == SimulationMode.SIMULATION_GPS_ONLY) return else {
                magnetSensor.dispatchSensorEvent(
                    sample.recalculatedTSC,
                    sample.recalculatedTSC,
                    sample.recalculatedTSD,
                    (sample as SensorSample?)!!.values!!
                )
            }

            SimSample.Type.BARO_SAMPLE ->{
                if (mode == SimulationMode.SIMULATION_GPS_ONLY) return else {
                    baroSensor.dispatchSensorEvent(
                        sample.recalculatedTSC,
                        sample.recalculatedTSC,
                        sample.recalculatedTSD,
                        (sample as SensorSample?)!!.values!!
                    )
                }
            }
            SimSample.Type.LOCATION_SAMPLE -> {
                val location = (sample as LocationSample?)!!.toLocation()
                val fix = LocationEvent(
                    location,
                    sample.recalculatedTSC,
                    sample.recalculatedTSD
                )
                // Stored before subscribers are notified, so a subscriber calling getLastLocation
                // inside onResult already sees this fix.
                lastPlayedLocation = location
                synchronized(locationSubscribers) {
                    for (listener in locationSubscribers) {
                        listener?.onResult(fix)
                    }
                }
            }

            SimSample.Type.EVENT_SAMPLE -> {
                // The device state takes the rebased TSC as its timestamp and is delivered alone
                // in a one-element list; with no items listener it is dropped.
                val sample = sample as DeviceEventSample?
                sample!!.state.setTimestamp(sample.recalculatedTSC)
                eventListener?.onItemsChanged(
                    listOf<BaseReport>(
                            sample.state
                    )
                )
            }

            else -> {}
        }
    }


    /**
     * Runs on playbackThread. After stop it returns without posting completion, so
     * onPlaybackComplete fires only when samples run out or no handler exists.
     */
    private fun scheduleNextSample() {
        if (!running.get()) {
            return
        }

        // A null result marks the end of the recording.
        val persistedLocation = dataSource.getNextDataSampleForPlayback()

        if (persistedLocation != null) {
            dispatchSample(persistedLocation.sample)
            val nextDelay = computeSleepDelay(
                "Sleep Timer",
                persistedLocation.sinceRefDeliveryTimeOffset,
                persistedLocation.nextSmplOffset
            )

            // result is null only when playbackHandler is null, and that is the only case besides
            // the end of data that reaches the completion post.
            val result = playbackHandler?.sendEmptyMessageDelayed(0, nextDelay)

            if (result != null) {
                return
            }
        }

        // No more samples (or no playback handler): report completion after a delay.
        mainHandler?.postDelayed({
            listener?.onPlaybackComplete()
        }, 1000)
    }

    /**
     * Dispatches every sample synchronously on the calling thread, inside startPlayback's lock,
     * with no pacing. A null timeline dispatches nothing but still reports completion, and running
     * stays true afterwards.
     */
    private fun playAllFastForward() {
        val timeline = dataSource.getTimeLine()

        timeline?.forEach { sample -> dispatchSample(sample) }

        mainHandler?.postDelayed({
                listener?.onPlaybackComplete()
        }, 500)
    }

    private fun startPlayback() {
        // Locking on running makes the check and the setup atomic with stopPlayback, so two
        // concurrent starts cannot both create a thread.
        synchronized(running) {
            if (running.get()) {
                return
            }
            running.set(true)
            // The wake lock name must match the one released in stopPlayback.
            ServiceHelper.getInstance()
                .acquireWakeLock(AppContext.appContext, "simulation_run_lock")
            playbackStartTime = TimeSync.getInstance().currentTimestamp()
            running.set(true)
            mainHandler = Handler(Looper.getMainLooper())
            // Called before the mode branch, so each start reads the data source only after this
            // reset.
            dataSource.reset()

            when (mode) {
                SimulationMode.SIMULATION_ALL_SENSORS, SimulationMode.SIMULATION_GPS_ONLY -> {
                    // A new thread and handler are made on each start, because stopPlayback quits
                    // the previous thread.
                    playbackThread = HandlerThread("playbackThread", Process.THREAD_PRIORITY_URGENT_DISPLAY)
                    playbackThread!!.start()
                    playbackHandler = object : Handler(playbackThread!!.getLooper()) {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            if (running.get()) {
                                scheduleNextSample()
                            }
                        }
                    }

                    // Without location data the loop never starts and only a toast is shown, but
                    // running stays true, so stop() is still needed before another start.
                    if (dataSource.hasLocationData()) {
                        // Start the playback loop.
                        playbackHandler?.sendEmptyMessageDelayed(0, dataSource.getInitialFirstSampleOffset())
                    } else {
                        Toast.makeText(
                            AppContext.appContext, "Failed loading real trip data..!!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                SimulationMode.FAST_FORWARD -> {
                    playAllFastForward()
                }

                else -> {}
            }
        }
    }

    /**
     * Acts only while running. Removing pending messages ends the loop; quitSafely lets an
     * already-due message run, and that call returns early because running is now false.
     */
    private fun stopPlayback() {
        synchronized(running) {
            if (running.get()) {
                running.set(false)
                playbackHandler?.removeCallbacksAndMessages(null)
                playbackThread?.quitSafely()
                ServiceHelper.getInstance()
                    .releaseWakeLock("simulation_run_lock")
            }
        }
    }

    /*simulated location provider*/
    override fun reset() {
        // Clears subscribers only; the playback state is untouched.
        synchronized(locationSubscribers) {
            locationSubscribers.clear()
        }
    }

    /** The last fix played back, null before the first. */
    override fun getLastLocation(): android.location.Location? = lastPlayedLocation

    /**
     * Duplicates are kept, so a listener added twice is called twice per fix and needs two
     * removals.
     */
    override fun addListener(listener: ResultCallback2) {
        synchronized(locationSubscribers) {
            locationSubscribers.add(listener)
        }
    }

    override fun removeListener(listener: ResultCallback2) {
        synchronized(locationSubscribers) {
            locationSubscribers.remove(listener)
        }
    }


    /**
     * Returns a new monitor built with null on every call, independent of playback.
     */
    internal fun createSnapshot(): GpsUsageMonitor? {
        return GpsUsageMonitor(null)
    }

    /*simulated sensor provider*/
    override fun register(i: Int, i2: Int, sensorSinkIface: Resampler?, sensorEvtListener: SensorSampler.Listener) {
        // Routes by sensor type to the matching sampler and passes i2 and the sink through
        // unchanged; any other type is ignored.
        when (i) {
            Sensor.TYPE_ACCELEROMETER -> accelSensor.start(sensorEvtListener, i2, sensorSinkIface)
            Sensor.TYPE_MAGNETIC_FIELD -> magnetSensor.start(sensorEvtListener, i2, sensorSinkIface)
            Sensor.TYPE_GYROSCOPE -> gyroSensor.start(sensorEvtListener, i2, sensorSinkIface)
            Sensor.TYPE_PRESSURE -> baroSensor.start(sensorEvtListener, i2, sensorSinkIface)
        }
    }

    override fun unregister(type: Int, sensorEvtListIntf: SensorSampler.Listener) {
        when (type) {
            Sensor.TYPE_ACCELEROMETER -> accelSensor.addListener(sensorEvtListIntf)
            Sensor.TYPE_MAGNETIC_FIELD -> magnetSensor.addListener(sensorEvtListIntf)
            Sensor.TYPE_GYROSCOPE -> gyroSensor.addListener(sensorEvtListIntf)
            Sensor.TYPE_PRESSURE -> baroSensor.addListener(sensorEvtListIntf)
        }
    }


    /*
   Simulated Device State provider
   */



    override fun endTrip(listener: DeviceStateSource.Callback?) {
        // Completes at once by calling onFinished synchronously; with a null listener it just
        // returns Unit.
        return listener?.onFinished() ?: Unit

    }

    override fun setItemsListener(listener: ItemsListener?) {
        this.eventListener = listener
    }

    /**
     * Compensates drift: error is how far real time since playback start runs past the offset
     * passed in, and that excess is taken off the next gap. E.g. start 1000, now 6200 and
     * pausedHandlerOffset 5000 give error 200, so samplingOffset 500 gives a 300 ms delay. An
     * error of 700 would give -200, which is clamped to 0 so a late sample plays at once.
     */
    private fun computeSleepDelay(tag: String, pausedHandlerOffset: Long, samplingOffset: Long): Long {
        val currentTime: Long = System.currentTimeMillis()
        val error = currentTime - playbackStartTime - pausedHandlerOffset

        var delay = samplingOffset - error
        if (delay < 0) {
            delay = 0;
        }
        return delay;

    }

    /**
     * Accepts and ignores the collector.
     */
    override fun setTestDataCollector(collector: SampleBuffer2?) {
    }

    override fun refresh() {
    }


    override fun start() {
        // Throws if no listener was given. tripStartTime must be set before startPlayback, since
        // every sample dispatched from then on is rebased on it.
        this.tripStartTime = listener!!.tripStartTime
        startPlayback();

    }

    override fun stop() {
        stopPlayback()
    }

    // Clock handed to the simulated sensors
    class PlaybackClock : TimeProvider {
        /**
         * All three clock methods delegate to ElapsedClock; this one instance is shared by the
         * four samplers.
         */
        override fun convert(unit: Long, offset: Long, otherOffset: Long): Long {
            return ElapsedClock.computeDelay(unit, offset, otherOffset)
        }

        override fun now(): Long {
            return ElapsedClock.currentTime()
        }

        override fun nowSinceBoot(): Long {
            return ElapsedClock.elapsedRealtime()
        }
    }

    companion object {
    }
}
