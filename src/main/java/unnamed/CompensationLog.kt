package unnamed

import android.util.Log

/**
 * Log of the compensation route (the dashed line between the previous trip's end and the point
 * where this trip was detected): whether it was already stored, requested or failed.
 */
object CompensationLog {
    private const val TAG = "Compensation"

    enum class Status {
        EXISTS,
        REQUESTED,
        FAILED
    }

    @JvmStatic
    fun log(status: Status, tripId: String?) {
        Log.d(TAG, "compensation ${status.name.lowercase()} for trip ${tripId ?: "-"}")
    }
}
