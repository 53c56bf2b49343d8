/*
 * Turns a trip trigger into a start or stop verdict. start() reports manual and simulated trips at
 * once; otherwise it subscribes to locations, turns location updates on and arms a timeout chosen
 * by the trigger reason. onResult keeps fast fixes in a sliding time window and calls finish with
 * SPEED once enough have arrived, while the timeout calls finish with NO_SPEED. The running flag
 * makes only the first verdict count.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit

/**
 * Decides whether a trigger (geofence exit, transition, Bluetooth, ...) really is a drive: it
 * listens to locations and reports a start once trip_start.loc_with_drv_speed_count fixes faster
 * than general.driving_speed_threshold arrived within loc_with_drv_speed_window_sec. Without that
 * before the trigger's time limit (max_geo_dur_sec, max_bt_dur_sec or
 * gps_no_transition_end_timeout_sec) it reports no driving. Manual and simulated trips start at
 * once.
 */
class TripStartDetector(
    private val state: TripContext,
    private val locations: LocationProvider2,
    private val provider: InternalProvider,
) : ResultCallback2 {

    interface InternalProvider {
        fun getContext(): Context
        fun getConfig(): ConfigSettings
        fun getStorageManager(): KeyValueStorage
        fun getClock(): Clock
        fun getStepCounterSource(): LocationServiceControl
        fun startLocation()
        fun stopLocation()
        fun getActivityRecognitionSource(): LifecycleCallback
    }

    interface TripListener {
        fun onTripStarted(reason: StopState.StopReason)
        fun onTripStopped(reason: StopState.StopReason)
    }

    /**
     * Bound to the main looper, so the timeout runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Timestamps of fixes above the driving speed threshold, oldest first, trimmed to the window
     * in onResult.
     */
    private val fastFixes = ArrayDeque<Long>()
    private var listener: TripListener? = null
    /**
     * True only between a non-immediate start() and stop; a late fix or timeout after the verdict
     * then does nothing.
     */
    private var running = false

    private val timeout = Runnable { finish(false, StopState.StopReason.NO_SPEED) }

    fun setListener(listener: TripListener) {
        this.listener = listener
    }

    /**
     * Set the listener first: manual and simulated starts are reported synchronously here.
     */
    fun start() {
        val reason = state.reason
        if (reason == TripContext.TripReason.MANUAL) {
            listener?.onTripStarted(StopState.StopReason.MANUAL)
            return
        }
        if (reason == TripContext.TripReason.SIMULATION || state.isSimulation()) {
            listener?.onTripStarted(StopState.StopReason.SIMULATION)
            return
        }
        running = true
        fastFixes.clear()
        locations.addListener(this)
        provider.startLocation()
        // A limit of zero or less arms no timeout, so detection lasts until enough fast fixes
        // arrive or stop is called.
        val limitSec = detectionLimitSec(reason)
        if (limitSec > 0) {
            handler.postDelayed(timeout, TimeUnit.SECONDS.toMillis(limitSec.toLong()))
        }
    }

    fun stop() {
        if (!running) return
        running = false
        handler.removeCallbacks(timeout)
        locations.removeListener(this)
    }

    private fun detectionLimitSec(reason: TripContext.TripReason): Int {
        val startConfig = provider.getConfig().tripDetection.tripStartConfig
        return when (reason) {
            TripContext.TripReason.BT, TripContext.TripReason.BT_CAR -> startConfig.maxBluetoothDurationSec
            TripContext.TripReason.TRANSITION -> startConfig.gpsNoTransitionEndTimeoutSec
            else -> startConfig.maxGeofenceDurationSec
        }
    }

    override fun onResult(result: LocationEvent) {
        if (!running) return
        val config = provider.getConfig()
        val startConfig = config.tripDetection.tripStartConfig
        if (result.speed > config.general.drivingSpeedThreshold) {
            val now = result.timestamp
            fastFixes.addLast(now)
            val windowMs = TimeUnit.SECONDS.toMillis(startConfig.locWithDrvSpeedWindowSec.toLong())
            // Example: with a 60 s window and fixes at 0, 30000 and 70000 ms, the 0 entry is 70000
            // ms old at the third fix and is dropped, leaving 2.
            while (fastFixes.isNotEmpty() && now - fastFixes.peekFirst()!! > windowMs) fastFixes.pollFirst()
            // maxOf keeps at least one fast fix required when the configured count is zero or
            // negative.
            if (fastFixes.size >= maxOf(1, startConfig.gpsValidLocationCount)) {
                finish(true, StopState.StopReason.SPEED)
            }
        }
    }

    /**
     * stop() runs before the callback, so a second finish returns early and the listener sees the
     * detector detached.
     */
    private fun finish(started: Boolean, reason: StopState.StopReason) {
        if (!running) return
        stop()
        if (started) listener?.onTripStarted(reason) else listener?.onTripStopped(reason)
    }
}
