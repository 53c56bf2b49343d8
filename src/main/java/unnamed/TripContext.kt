/*
 * Carries the settings of one trip, fixed at construction, plus its timing bases and id, which
 * keep their initial values until initialize() fills them from TimeSync.
 */
package unnamed

import java.util.Collections
import java.util.SortedSet
import java.util.TreeSet

class TripContext(
    val reason: TripReason = TripReason.GEO,
    val startMode: StartMode = StartMode.DETECTION,
    val previousTripId: String? = null,
    val triggerIds: SortedSet<String> = Collections.synchronizedSortedSet<String>(TreeSet<String>()),
    val autoStopEnabled: Boolean = true,
    val crashUpdatesDisabled: Boolean = false
) {
    var tripTimeStamp: Long = 0
        private set
    var sensorTimeBase: Long = 0
        private set
    var tripId: String = ""
        private set
    var wallClockBase: Long = 0
        private set
    /**
     * Unlike the timing fields, mode has a public setter.
     */
    var mode: SimulationMode = SimulationMode.NONE

    enum class StartMode {
        DETECTION,
        RECORDING
    }

    enum class TripReason(val value: Int) {
        UNDEF(-1),
        GEO(0),
        TRANSITION(1),
        BT(2),
        BT_CAR(3),
        SIMULATION(4),
        ABNORMAL_TERMINATION(5),
        AFTER_LONG_TRIP(6),
        MANUAL(7);

        /**
         * BT and BT_CAR both print "bt"; UNDEF falls through to "undef".
         */
        override fun toString(): String {
            var reason: String = "undef"
            when (this) {
                GEO -> reason = "geo"
                TRANSITION -> reason = "trans"
                BT, BT_CAR -> reason = "bt"
                SIMULATION -> reason = "simulation"
                ABNORMAL_TERMINATION -> reason = "abnormal_term"
                AFTER_LONG_TRIP -> reason = "after_long_trip"
                MANUAL -> reason = "manual"
                else -> {}
            }

            return reason
        }
    }

    fun isRecordingMode(): Boolean {
        // Identity comparison is equivalent to equality for enum constants.
        return startMode === StartMode.RECORDING
    }

    fun isSimulation(): Boolean {
        return reason === TripContext.TripReason.SIMULATION
    }

    /**
     * registerClock runs first so that all three readings come from the new clock. tripId joins
     * the user id and trip timestamp, e.g. user u7 at 1700 gives u7_1700.
     */
    fun initialize() {
        val timeSync = TimeSync.getInstance()
        timeSync.registerClock(Clock.ClockFactory.create())

        this@TripContext.tripTimeStamp = timeSync.currentTimestamp()
        this@TripContext.sensorTimeBase = timeSync.sensorTimestamp()
        this@TripContext.wallClockBase = timeSync.wallClockTime()

        val userId = AppContext.userData.userId
        this@TripContext.tripId = "" + userId + "_" + this@TripContext.tripTimeStamp
    }
}
