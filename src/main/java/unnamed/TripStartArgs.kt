/*
 * Reads a trip's start parameters from the launching Intent's extras once, at construction, and
 * falls back to a default for each absent extra. The defaults are GEO for the start reason, NONE
 * for the simulation type, false for manual launch and crash-update suppression, true for keeping
 * the trip on stop, and null for the trip id.
 */
package unnamed

import android.content.Intent
import unnamed.TripContext.TripReason
import java.util.Collections
import java.util.SortedSet
import java.util.TreeSet

class TripStartArgs(val intent: Intent) {
    val tripId: String?
    val manualLaunch: Boolean
    var startReason = TripReason.GEO
    val simulationType: SimulationType
    val keepTripOnStop: Boolean
    val simulationCrashUpdateDisabled: Boolean
    /**
     * The set is synchronized and sorted, so ids come back in string order and duplicates
     * collapse.
     */
    val triggeredTripIds: SortedSet<String> = Collections.synchronizedSortedSet(
        TreeSet<String>()
    )

    init {
        if (intent.getSerializableExtra(TRIP_START_REASON_KEY) != null) {
            startReason = intent.getSerializableExtra(TRIP_START_REASON_KEY) as TripReason
        }

        this.simulationCrashUpdateDisabled =
            intent.getBooleanExtra(SIMULATION_CRASH_UPDATE_DISABLED_KEY, false)
        this.keepTripOnStop =
            intent.getBooleanExtra(SIMULATION_DONT_STOP_TRIP_BUT_DONE_DATA_KEY, true)
        this.manualLaunch = intent.getBooleanExtra(MANUAL_LAUNCH, false)
        this.simulationType = if (intent.hasExtra(SIMULATION_TYPE_KEY))
            intent.getSerializableExtra(SIMULATION_TYPE_KEY) as SimulationType
        else
            SimulationType.NONE

        tripId = intent.getStringExtra(TRIP_ID)

        try {
            val triggeredIds = intent.getStringExtra("com.pririvia.dt.TDGTrTriggeredIds")
            if (triggeredIds != null) {
                // Ids arrive as one colon-separated string, so "b:a:b" yields {a, b} and an empty
                // string adds a single empty id.
                val list = triggeredIds.split(":")
                this.triggeredTripIds.addAll(
                    listOf(
                        *list.toTypedArray()
                    )
                )
            }
        } catch (e: Exception) {
            // A failure here is printed and leaves the arguments already read above unchanged.
            e.printStackTrace()
        }
    }

    enum class SimulationType(val value: Int) {
        SIMULATION_ALL_SENSORS(0),
        SIMULATION_GPS_ONLY(1),
        FAST_FORWARD(2),
        NONE(3)
    }

    companion object {
        const val MANUAL_LAUNCH: String = "mnl_lnch_key"

        const val TRIP_START_REASON_KEY: String = "tr_st_r"

        const val SIMULATION_DONT_STOP_TRIP_BUT_DONE_DATA_KEY: String =
            "trp_sim_dnt_stp_trp_bdt_dt_key"
        const val SIMULATION_CRASH_UPDATE_DISABLED_KEY: String = "trp_sim_dsbl_cr_upd_key"
        const val SIMULATION_TYPE_KEY: String = "trp_sim_tp_key"
        const val TRIP_ID: String = "pv_trp_id"
    }
}
