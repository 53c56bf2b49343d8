/*
 * Holds compensation settings that Gson reads from snake_case keys. Because every parameter has a
 * default, absent keys leave false or zero.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class CompensationConfig(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("cf_mileage") val cfMileage: Float = 0.0f,
    @SerializedName("cf_time") val cfTime: Int = 0,
    @SerializedName("max_distance_m") val maxDistance: Int = 0,
    @SerializedName("min_distance_m") val minDistance: Int = 0,
)
