package unnamed

/**
 * Ties the wall clock to time since boot for a trip: registerClock takes both readings at once,
 * and offset is the boot-time reading (ms) that sensor times are made relative to.
 */
class TimeSync private constructor() {

    /** The pairing used for the current trip, as written to reports. */
    class Snapshot(val timestamp: Long, val offset: Long, val source: String)

    private var clock: Clock = Clock.instance

    @Volatile
    var offset: Long = 0L
        private set

    @Volatile
    private var current = Snapshot(0L, 0L, SOURCE_SYSTEM)

    @Synchronized
    fun registerClock(clock: Clock) {
        this.clock = clock
        offset = clock.elapsedRealtime()
        current = Snapshot(clock.currentTimeMillis(), offset, SOURCE_SYSTEM)
    }

    fun currentTimestamp(): Long = clock.currentTimeMillis()

    /** Time since boot in ns, the time base of sensor events. */
    fun sensorTimestamp(): Long = clock.elapsedRealtimeNanos()

    /** Time since boot in ms, the base the trip-end timeouts count from. */
    fun wallClockTime(): Long = clock.elapsedRealtime()

    companion object {
        const val SOURCE_SYSTEM = "system"

        private val sharedInstance: TimeSync by lazy { TimeSync() }

        @JvmStatic
        fun getInstance(): TimeSync = sharedInstance

        @JvmStatic
        fun getCurrent(): Snapshot = sharedInstance.current
    }
}
