package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A trip that ended because the battery ran low, stored by TripDetector (key trp_fnsh_st_obj) and
 * read back once by SdkUtils.getFinishedTrip when the phone is charging again.
 */
class FinishedTrip {
    @SerializedName("ts")
    val timestamp: Long = Clock.getInstance().now()
}

/** TripDetector's name for the stored finished trip. */
typealias TripFinishState = FinishedTrip
