/*
 * Records a stop request: whether one was made, why, how long it took and how saving should be
 * handled. stopRequested can become true only through stop(), which sets the reason first, and
 * nothing here resets it. Each reason has a numeric value and a short label from toString.
 */
package unnamed

class StopState {
    /**
     * Setter is private, so stop() is the only way to make this true.
     */
    var stopRequested: Boolean = false
        private set
    var allowSave: Boolean = false
    var elapsed: Long = 0L
    var saveMode: SaveMode = SaveMode.APP_DECIDE
    enum class SaveMode {
        DISCARD,
        FORCE_SAVE,
        APP_DECIDE
    }
    fun stop(reason: StopReason){
        this.reason = reason
        stopRequested = true
    }

    /**
     * Stays UNDEF until stop() assigns a reason.
     */
    var reason: StopReason = StopReason.UNDEF

    /**
     * Values are explicit and skip 16, so from NO_PERMISSION onward value is one more than
     * ordinal, e.g. NO_PERMISSION has ordinal 16 and value 17.
     */
    enum class StopReason(val value: Int) {
        UNDEF(0),
        NO_SPEED(1),
        TIMEOUT_DEF(2),
        TIMEOUT_EXT(3),
        LOW_BATTERY(4),
        WALKING(5),
        SIMULATION(6),
        APP_TERMINATION(7),
        FREQ_LOC(8),
        MANUAL(9),
        SDK(10),
        LOGOUT(11),
        WATCHDOG_TIMEOUT(12),
        TIMEOUT_LONG_TRIP(13),
        NO_LOCATION(14),
        BG_DISABLED(15),
        NO_PERMISSION(17),
        SUSPENDED(18),
        AIRPLANE(19),
        GEOFENCE_IN(20),
        TRANSITION(21),
        MOTION_ACTIVITY(22),
        SPEED(23),
        GPS_OFF(24);

        override fun toString(): String {
            // UNDEF reaches the else branch and prints "undef"; labels need not match names, e.g.
            // MOTION_ACTIVITY prints "auto".
            return when (this) {
                NO_SPEED -> "no_spd"
                TIMEOUT_DEF -> "timeout_def"
                TIMEOUT_EXT -> "timeout_ext"
                LOW_BATTERY -> "low_bat"
                WALKING -> "walk"
                SIMULATION -> "simulation"
                APP_TERMINATION -> "app_term"
                FREQ_LOC -> "fl"
                MANUAL -> "man"
                TIMEOUT_LONG_TRIP -> "timeout long trip"
                NO_LOCATION -> "no_loc"
                BG_DISABLED -> "bg_disabled"
                LOGOUT -> "logout"
                SDK -> "sdk"
                WATCHDOG_TIMEOUT -> "timeout_watchdog"
                NO_PERMISSION -> "perm"
                SUSPENDED -> "susp"
                AIRPLANE -> "airplane_mode"
                GEOFENCE_IN -> "geo_in"
                TRANSITION -> "transition"
                MOTION_ACTIVITY -> "auto"
                SPEED -> "spd"
                GPS_OFF -> "location disabled"
                else -> "undef"
            }
        }
    }
}
