package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The app config's trip compensation rules ("compensation"): the straight-line distance, in
 * meters, between a trip's recorded start and the place it was detected within which a route is
 * asked for.
 */
class CompensationConfig2 {
    @SerializedName("distance_thresholds")
    val distanceThresholds = DistanceThresholds()

    data class DistanceThresholds(
        @SerializedName("min_distance") val minDistance: Long = 0L,
        @SerializedName("max_distance") val maxDistance: Long = 0L
    )
}
