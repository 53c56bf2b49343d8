/*
 * Decides on each evaluation whether an ongoing trip should stop and why, and returns that as a
 * StopState. It weighs an explicit stop request, battery level, a TripEndDetector's speed
 * timeouts, GPS availability, frequent locations and walking. Callers feed it the start time, the
 * speed and location timestamps and the distance, which update its fields and the detector.
 * evaluateStopState then reads these in a fixed priority order.
 */
package unnamed

import android.content.Context
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class TripStopDetector(
    private val context: Context,
    private val startState: TripContext,
    private val clock: Clock,
    private val config: ConfigSettings,
    private val dataCollector: TripRecorder,
    private val pinger: PingManager
) {

    companion object

    private var startElapsed: Long = 0
    var lastValidLocTsc: Long = 0
    private var lastLocTsc: Long = 0
    private var lastSpeedElapsed: Long = 0
    var tripDistanceMiles: Float = 0.0f
    /**
     * This is set by requestStop. Once it is true, the requested reason and save mode take
     * precedence over every automatic check.
     */
    private val stopRequested: AtomicBoolean = AtomicBoolean()
    private var stopState: StopState.StopReason = StopState.StopReason.UNDEF
    private var dataMode: StopState.SaveMode = StopState.SaveMode.APP_DECIDE
    private val started: AtomicBoolean = AtomicBoolean(false)
    private var stateMachine: TripEndDetector = TripEndDetector(
        startState,
        config,
        clock,
        pinger
    )

    val readyFlag: AtomicBoolean
        get() = started

    /**
     * Returns true, after refreshing the stored battery state, only for an automatically started
     * trip whose battery check fails. A manual start always yields false.
     */
    fun startAutoTrip(context: Context, tripMode: TripRecordingManager.StartMode): Boolean {
        if (tripMode == TripRecordingManager.StartMode.AUTOMATIC && !SdkUtils.isBatteryOk(
                context,
                config
            )
        ) {
            SdkUtils.updateBatteryState(context, config)
            return true
        }
        return false
    }

    fun isDrivingBySpeed(
        tripDistance: Float,
        lastValidDrivingSpeedTimeElapsed: Long,
        lastLocSpeedTsc: Long,
        lastValidLocSpeedTsc: Long,
        collector: LocationTrail
    ): Boolean {
        val locations = if (lastLocSpeedTsc != 0L && lastValidLocSpeedTsc != 0L)
            collector.getLocationsBetween(lastLocSpeedTsc, lastValidLocSpeedTsc) else emptyList()
        // With no recorded driving-speed time, the frequent-location check is skipped and this
        // returns false. Otherwise idle time is now minus that time, for example 1,000,000 −
        // 940,000 = 60,000 ms.
        if (lastValidDrivingSpeedTimeElapsed != 0L) {
            val timeIdle = clock.elapsedRealtime() - lastValidDrivingSpeedTimeElapsed
            return SyncManager.getInstance().shouldStopTrip(
                tripDistance,
                timeIdle,
                locations,
                config.tripDetection.frequentLocationConfig
            )
        }
        return false
    }

    fun evaluateStopState(): StopState {
        val result = StopState()
        result.elapsed = startElapsed
        // Both detector calls run on every evaluation, before any stop reason is chosen, so the
        // detector always sees recent GPS samples and the connected Bluetooth devices.
        stateMachine.askServerTermination(dataCollector.gpsTrailCollector.getRecentSamples())
        stateMachine.checkProlongation(dataCollector.getConnectedBtDevices())

        when {
            stopRequested.get() -> {
                result.stop(stopState)
                result.saveMode = dataMode
            }
            // Automatic checks apply only when auto-stop is enabled. The first matching condition
            // in this order wins, and if none matches, result.stop is never called.
            startState.autoStopEnabled -> {
                when {
                    startAutoTrip(
                        context,
                        TripRecordingManager.getInstance().startMode
                    ) -> result.stop(StopState.StopReason.LOW_BATTERY)

                    stateMachine.isNoSpeedTimeoutExtended() ->
                        result.stop(StopState.StopReason.WATCHDOG_TIMEOUT)

                    stateMachine.isNoSpeedTimeout() -> {
                        when {
                            isGpsEnabled() -> {
                                when {
                                    // When the no-speed timeout is reached with GPS on, a trip
                                    // that never recorded speed stops as NO_SPEED, and a detected
                                    // long trip stops with saving allowed.
                                    lastSpeedElapsed == 0L ->
                                        result.stop(StopState.StopReason.NO_SPEED)

                                    stateMachine.state.longTripDetected -> {
                                        result.stop(StopState.StopReason.TIMEOUT_LONG_TRIP)
                                        result.allowSave = true
                                    }

                                    // A maximum end timeout above the configured prolongation
                                    // marks an extended timeout. For example, 600,000 ms against
                                    // 300 s (300,000 ms) gives TIMEOUT_EXT.
                                    stateMachine.state.maxTripEndTimeout >
                                            TimeUnit.SECONDS.toMillis(
                                                config.tripDetection.tripEndConfig.prolongationSec.toLong()
                                            ) ->
                                        result.stop(StopState.StopReason.TIMEOUT_EXT)

                                    else ->
                                        result.stop(StopState.StopReason.TIMEOUT_DEF)
                                }
                            }
                            else -> result.stop(StopState.StopReason.GPS_OFF)
                        }
                    }

                    isDrivingBySpeed(
                        tripDistanceMiles,
                        lastSpeedElapsed,
                        lastValidLocTsc,
                        lastLocTsc,
                        dataCollector.gpsTrailCollector
                    ) -> {
                        result.stop(StopState.StopReason.FREQ_LOC)
                    }

                    isWalking() -> result.stop(StopState.StopReason.WALKING)
                }
            }
        }

        return result
    }

    /**
     * Marks the detector as started, which isWalking also requires, and stores the value that
     * evaluateStopState copies into result.elapsed.
     */
    fun setStartTime(seconds: Long) {
        started.set(true)
        startElapsed = seconds
    }

    fun requestStop(dataSaveMode: StopState.SaveMode, reason: StopState.StopReason) {
        stopRequested.set(true)
        dataMode = dataSaveMode
        stopState = reason
    }

    /**
     * Records the latest speed time and location sequence, and resets the detector's timing from
     * that speed time.
     */
    fun updateLocTimes(lastElapsedSpeed: Long, locSeq: Long) {
        lastSpeedElapsed = lastElapsedSpeed
        lastLocTsc = locSeq
        stateMachine.resetWithLastDrivingSpeed(lastElapsedSpeed)
    }

    private fun isWalking(): Boolean = DeviceInfo2.getInstance().isWalkingDetected() && started.get()

    private fun isGpsEnabled(): Boolean = BluetoothSupport.utils.isGpsEnabledSafe(context)

    fun stopWatchdog() {
        stateMachine.forceVehicleCheck()
    }
}
