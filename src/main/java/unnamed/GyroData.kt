package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The enrollment's weekly distraction stats (enrollments/{e}/weekly_stats): the total distracted
 * share in percent, each driver's share and the summary text.
 */
data class GyroData(
    @SerializedName("total_percent")
    val totalPercent: Float = 0f,

    @SerializedName("driver_shares")
    val driverShares: List<DriverShare> = emptyList(),

    @SerializedName("summary")
    val summary: String? = null,
) {
    data class DriverShare(
        @SerializedName("driver_guid")
        val driverGuid: String = "",

        @SerializedName("percent")
        val percent: Float = 0f,

        @SerializedName("is_visible")
        val isVisible: Boolean = true,
    )
}
