/*
 * Holds three trip-end timeouts in seconds, each defaulting to 0, which Gson reads and writes
 * under the snake_case names in the annotations.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TripEndTimeouts(tripEndProlongationSec: Int = 0, tripEndWatchdogSec: Int = 0, tripEndTimeoutDefSec: Int = 0) {
    @SerializedName("prolongation_sec")
    val prolongationSec: Int
    @SerializedName("watchdog_sec")
    val watchdogSec: Int
    @SerializedName("timeout_def_sec")
    val timeoutDefSec: Int

    init {
        this.prolongationSec = tripEndProlongationSec
        this.watchdogSec = tripEndWatchdogSec
        this.timeoutDefSec = tripEndTimeoutDefSec
    }
}
