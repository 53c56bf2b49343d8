package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Speeds (m/s) that apply across trip detection and recording ("general"): above
 * drivingSpeedThreshold the device counts as driving; below speedThreshold a recorded point is
 * thinned out; below minSpeed it counts as standing. isMethodTrackingEnabled turns on the tracing
 * of public SDK calls into pings; periodic paces the SDK's periodic background work.
 */
data class GeneralConfig(
    @SerializedName("driving_speed_threshold") val drivingSpeedThreshold: Float = 0f,
    @SerializedName("speed_threshold") val speedThreshold: Float = 0f,
    @SerializedName("min_speed") val minSpeed: Float = 0f,
    @SerializedName("method_tracking") val isMethodTrackingEnabled: Boolean = false,
    @SerializedName("periodic") val periodic: GeneralPeriodicConfig = GeneralPeriodicConfig(),
)
