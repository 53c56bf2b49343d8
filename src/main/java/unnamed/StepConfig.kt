package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Step detection settings (trip_detection.step_count): minSteps steps inside windowSeconds count
 * as walking.
 */
data class StepConfig(
    @SerializedName("min_steps")
    val minSteps: Int = 0,
    @SerializedName("window_sec")
    val windowSeconds: Long = 0
)
