package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The state of a running trip detection that TripDetector persists (key trp_in_st_obj) while it
 * runs: which trip, and when the state was last refreshed (wall-clock ms). A stored state whose
 * refresh time is old tells that the detection ended without finishing.
 */
class TripStartState(
    @SerializedName("trip_ts") val tripTimeStamp: Long
) {
    @SerializedName("upd_ts")
    private var updated: Long = Clock.getInstance().now()

    fun updatedAt(): Long = updated

    fun refresh() {
        updated = Clock.getInstance().now()
    }
}
