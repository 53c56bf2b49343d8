package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Motion-activity settings (trip_detection.motion_activity): whether the trip records Play
 * services activity recognition results, and how often it asks for them (s).
 */
data class MotionActivityConfig(
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("interval_sec")
    val intervalSec: Int = 10
)
