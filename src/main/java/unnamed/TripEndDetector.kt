/*
 * Decides how long a trip may continue without driving speed before it ends, and extends that
 * limit for several reasons. checkProlongation runs a long-trip check first. Only once the time
 * without speed exceeds the current limit does it try, in order, a car Bluetooth device, the
 * server's answer, a forced transition and a detected vehicle, stopping at the first that returns
 * true. askServerTermination fills the server fields asynchronously, and checkServerProlongation
 * reads them on later passes. Every change to the limit is logged, and resetState restores the
 * default limit.
 */
package unnamed

import org.json.JSONObject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

class TripEndDetector(
    private val startState: TripContext,
    private val config: ConfigSettings,
    private val clock: Clock,
    val pinger: PingManager
) {
    // === 1. Состояние ===
    val state = ProlongationTimes()
    /**
     * Read by checkVehicle; resetState sets it back to false.
     */
    private val vehicleDetected = AtomicBoolean(false)
    /**
     * Set only by forceVehicleCheck and read by checkTransition; resetState clears it.
     */
    private val terminationForced = AtomicBoolean(false)

    /**
     * True once a request has been started, so askServerTermination sends at most one request per
     * reset. checkServerProlongation ignores the decision until this is set.
     */
    private var serverTerminationAsked = false
    // Решение сервера: 1 — завершить поездку, 2 — продлить поездку
    private var serverDecision = 0
    /**
     * Latches after the transition prolongation, so that prolongation is applied only once until
     * reset.
     */
    private var transitionDetected = false
    /**
     * Extra time granted by the server, in ms. checkServerProlongation applies it once and then
     * zeroes it.
     */
    private var serverProlongationMillis = 0L

    /**
     * Trip-end thresholds (default timeout, prolongation and watchdog seconds), read once at
     * construction.
     */
    private val thresholds = config.tripDetection.tripEndConfig

    init {
        // Устанавливаем дефолтный таймаут завершения поездки согласно настройкам
        state.maxTripEndTimeout = secondsToMillis(thresholds.timeoutDefSec)
    }

    // === 2. Основной алгоритм ===
    fun checkProlongation(connectedBtList: List<BluetoothDevice3>) {


        // A detected long trip replaces the whole no-speed chain. The other checks run only when
        // this returns false.
        if (!checkLongTrip(config.tripDetection.longTripConfig)) {
            val isNoSpeed = isNoSpeedTooLong(
                clock.elapsedRealtime(),
                state.lastDrivingSpeedElapsedTime,
                startState.wallClockBase,
                state.maxTripEndTimeout
            )
            // Nothing to extend while the time since the last speed is still within the current
            // limit.
            if (!isNoSpeed) return

            // Order matters here: a check that returns true stops the later ones. For example, a
            // car Bluetooth match hides the server's decision on that pass.
            if (checkBluetooth(connectedBtList)) {
                return
            }

            if (checkServerProlongation()) {
                return
            }

            if (checkTransition()) {
                return
            }

            if (checkVehicle()) {
                return
            }
        }
    }

    // 1. Автотранспорт
    fun checkBluetooth(connectedBtList: List<BluetoothDevice3>): Boolean {
        val bluetoothProlongationThreshold = secondsToMillis(thresholds.prolongationSec)
        // A limit already at or above the Bluetooth value counts as extended, so the chain stops
        // without scanning devices. For example, with prolongationSec 600, any limit of 600000 ms
        // or more returns true here.
        if (state.maxTripEndTimeout >= bluetoothProlongationThreshold) return true

        // Locks on the list object itself, so code that changes the list must synchronize on the
        // same object to be excluded during the scan.
        synchronized(connectedBtList) {
            for (dev in connectedBtList) {
                val deviceClass = try {
                    dev.deviceClass.toInt()
                } catch (e: Exception) {
                    pinger.logMessage(PingManager.EventType.debug, e.message)
                    // An unparsable class is logged and treated as 0, and the scan continues with
                    // the next device.
                    0
                }
                if (BluetoothConnectionHandler.isCarDeviceClass(deviceClass)) {
                    val prevTimeout = state.maxTripEndTimeout
                    // Sets, rather than adds to, the limit using the Bluetooth value. The first
                    // car-class device found wins.
                    state.maxTripEndTimeout = bluetoothProlongationThreshold
                    logProlongation(prevTimeout, state.maxTripEndTimeout, "bt")
                    return true
                }
            }
        }
        return false
    }

    // 2. Сервер
    fun checkServerProlongation(): Boolean {
        if (!serverTerminationAsked) return false
        // Decision 1 (terminate) changes no limit but still stops the chain.
        if (serverDecision == 1) return true
        if (serverDecision == 2) {
            if (serverProlongationMillis > 0) {
                val prevTimeout = state.maxTripEndTimeout

                val maxTimeout = secondsToMillis(thresholds.watchdogSec)

                // For example, a limit of 300000 plus a server grant of 600000 with watchdogSec
                // 720 gives min(720000, 900000), which is 720000.
                val updatedTimeout = state.maxTripEndTimeout + serverProlongationMillis

                state.maxTripEndTimeout = min(maxTimeout, updatedTimeout)

                logProlongation(prevTimeout, state.maxTripEndTimeout, "srv")
                // Zeroed so that later passes still return true without adding the time again.
                serverProlongationMillis = 0L
            }
            return true
        }
        // Any other decision, including 0 when no response has arrived, lets the later checks run.
        return false
    }

    // 3. transition
    fun checkTransition(): Boolean {
        // After the first transition prolongation, later passes only stop the chain.
        if (transitionDetected) return true

        if (terminationForced.get()) {
            // Only trips started for the TRANSITION reason are extended here; others fall through
            // to checkVehicle.
            if (startState.reason == TripContext.TripReason.TRANSITION) {
                val prevTimeout = state.maxTripEndTimeout
                state.maxTripEndTimeout = secondsToMillis(thresholds.prolongationSec)
                transitionDetected = true

                logProlongation(prevTimeout, state.maxTripEndTimeout, "trans")
                return true
            }
        }
        return false
    }

    // 4. общий
    fun checkVehicle(): Boolean {
        // While a vehicle is flagged, adds 5 minutes up to a 15-minute cap. For example, 12
        // minutes becomes min(15, 17), which is 15 minutes. At 15 minutes or more the check
        // returns false.
        if (state.maxTripEndTimeout < TimeUnit.MINUTES.toMillis(15) && vehicleDetected.get()) {

            val prevTimeout = state.maxTripEndTimeout

            val plus5Minutes = TimeUnit.MINUTES.toMillis(5)

            val maxTimeout = TimeUnit.MINUTES.toMillis(15)

            val updatedTimeout = state.maxTripEndTimeout + plus5Minutes

            state.maxTripEndTimeout = min(maxTimeout, updatedTimeout)

            logProlongation(prevTimeout, state.maxTripEndTimeout, "vehicle")
            return true
        }
        return false
    }


    fun checkLongTrip(longTripConfig: TrackingConfig.LongTripConfig): Boolean {
        if (!longTripConfig.enabled) return false
        // Latches: once detected, every later call returns true without recomputing, and
        // resetState does not clear it.
        if (state.longTripDetected) return true

        val maxDuration = secondsToMillis(longTripConfig.longTripDuration)

        // Measures from startState.wallClockBase to elapsedRealtime, inclusive. For example, a
        // longTripDuration of 7200 matches at 7200000 ms or more.
        if (isTripTooLong(startState.wallClockBase, clock.elapsedRealtime(), maxDuration)) {
            val prevTimeout = state.maxTripEndTimeout
            state.longTripDetected = true
            // Replaces the current limit with the long-trip end timeout instead of adding to it.
            state.maxTripEndTimeout = secondsToMillis(longTripConfig.tripEndTimeoutSec)

            logProlongation(prevTimeout, state.maxTripEndTimeout, "long_trip")
            return true
        }
        return false
    }


    // === 3. Вызов сервера ===
    fun askServerTermination(locations: ArrayList<ParcelableLocation>) {
        // The request needs at least one location. An empty list sends nothing and leaves
        // serverTerminationAsked false, so a later call can still ask.
        if (locations.isEmpty()) {
            pinger.logMessage(PingManager.EventType.debug, "can't get locations for termination")
            return
        }

        // Asks only in the final minute before the limit, or after it has passed. For example, a
        // limit of 300000 with 250000 ms since the last speed leaves 50000, which is below 60000,
        // so the request goes out.
        if (!isProlongationAvailable(
                clock.elapsedRealtime(),
                state.lastDrivingSpeedElapsedTime,
                startState.wallClockBase,
                state.maxTripEndTimeout,
                TimeUnit.MINUTES.toMillis(1) // 1 min
            )
        ) {
            return
        }

        if (!serverTerminationAsked) {
            pinger.logMessage(PingManager.EventType.debug, "ask srv termination status")
            // Set before sending, so calls made while the request is pending do not send a second
            // one.
            serverTerminationAsked = true

            val tripEndRequest = TripEndRequest(
                ServiceLocator3.instance.networkManager.createRequest(CompressionType.JSON)
            )
            tripEndRequest.requestTermination(
                startState.tripTimeStamp,
                clock.currentTimeMillis(),
                locations,
                object : TripEndRequest.TripEndCallback {
                    // A null response leaves serverDecision unchanged.
                    override fun onResult(response: TripEndRequest.TripEndResponse?) {
                        if (response != null) {
                            val tag = PingManager.EventType.debug
                            pinger.logMessage(tag, "term: ${response.decision}, t: ${response.prolongMinutes}")
                            serverDecision = response.decision
                            when (response.decision) {
                                1 -> {
                                    pinger.logMessage(tag, "server, terminate trip")
                                }

                                2 -> {
                                    // Stored in ms for checkServerProlongation to add on its next
                                    // pass.
                                    serverProlongationMillis =
                                            TimeUnit.MINUTES.toMillis(response.prolongMinutes)
                                    pinger.logMessage(tag, "server, prolong trip")
                                }

                                else -> {
                                    pinger.logMessage(tag, "server, app decision")
                                }
                            }
                        }
                    }
                })
        }
    }

    // === 4. Логирование изменения лимита продления ===
    fun logProlongation(oldMillis: Long, newMillis: Long, reason: String) {
        // Logged in whole seconds; toSeconds truncates, so 90500 ms is logged as 90.
        val obj = JSONObject()
        val oldSec = TimeUnit.MILLISECONDS.toSeconds(oldMillis)
        val newSec = TimeUnit.MILLISECONDS.toSeconds(newMillis)
        obj.put("old", oldSec)
        obj.put("new", newSec)
        obj.put("reason", reason)
        pinger.logMessage(PingManager.EventType.termination_check, obj.toString())
    }

    // === 5. Методы управления ===
    fun resetState() {
        // Restores the configured default limit and clears the server, transition and vehicle
        // flags. lastDrivingSpeedElapsedTime and longTripDetected keep their values.
        state.maxTripEndTimeout = secondsToMillis(thresholds.timeoutDefSec)
        transitionDetected = false
        terminationForced.set(false)
        serverTerminationAsked = false
        serverProlongationMillis = 0
        serverDecision = 0
        vehicleDetected.set(false)
    }

    fun resetWithLastDrivingSpeed(elapsedTime: Long) {
        // resetState does not touch this field, so the new reference point survives the reset.
        state.lastDrivingSpeedElapsedTime = elapsedTime
        resetState()
    }

    /**
     * The same test checkProlongation makes, against the current, possibly extended limit.
     */
    fun isNoSpeedTimeout(): Boolean {
        return isNoSpeedTooLong(
            clock.elapsedRealtime(),
            state.lastDrivingSpeedElapsedTime,
            startState.wallClockBase,
            state.maxTripEndTimeout
        )
    }

    /**
     * Uses the watchdog limit, the ceiling for server prolongation, in place of the current limit.
     */
    fun isNoSpeedTimeoutExtended(): Boolean {
        return isNoSpeedTooLong(
            clock.elapsedRealtime(),
            state.lastDrivingSpeedElapsedTime,
            startState.wallClockBase,
            secondsToMillis(thresholds.watchdogSec)
        )
    }

    fun forceVehicleCheck() {
        // Only arms checkTransition; checkVehicle does not read this flag.
        terminationForced.set(true)
    }

    data class ProlongationTimes(
        var maxTripEndTimeout: Long = 0L,
        var lastDrivingSpeedElapsedTime: Long = 0L,
        var longTripDetected: Boolean = false
    )

    companion object {
        // === 6. Методы помощники ===
        fun isNoSpeedTooLong(
            currentTime: Long,
            lastDrivingSpeedTime: Long,
            tripStartTime: Long,
            currentMaxDeltaTimeNoSpeed: Long
        ): Boolean {
            // Если скорость ни разу не была выше нуля с начала поездки, то ставим tripStartTime как опорное время
            val lastSpeedTime = if (lastDrivingSpeedTime == 0L) tripStartTime else lastDrivingSpeedTime
            // The comparison is strict. For example, with a start of 400000, no speed yet, a
            // current time of 700000 and a limit of 300000, the difference of 300000 is not
            // greater than the limit, so the result is false; one more ms makes it true.
            return (currentTime - lastSpeedTime) > currentMaxDeltaTimeNoSpeed
        }

        fun isTripTooLong(
            startTripElapsedTime: Long,
            currentTime: Long,
            tripMaxDuration: Long
        ): Boolean {
            return (currentTime - startTripElapsedTime) >= tripMaxDuration
        }

        fun isProlongationAvailable(
            currentTime: Long,
            lastDrivingSpeedTime: Long,
            tripStartTime: Long,
            currentMaxDeltaTimeNoSpeed: Long,
            prolongationCheckThreshold: Long
        ): Boolean {
            val lastSpeedTime = if (lastDrivingSpeedTime == 0L) tripStartTime else lastDrivingSpeedTime
            // Compares the time left before the limit with the threshold. A negative remainder,
            // meaning the limit has already expired, also gives true.
            return (currentMaxDeltaTimeNoSpeed - (currentTime - lastSpeedTime)) < prolongationCheckThreshold
        }
    }

    /**
     * TimeUnit saturates at the Long bounds instead of overflowing on very large second values.
     */
    fun secondsToMillis(seconds: Long): Long {
        return TimeUnit.SECONDS.toMillis(seconds)
    }

    fun secondsToMillis(seconds: Int): Long = secondsToMillis(seconds.toLong())
}
