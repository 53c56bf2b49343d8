package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The estimated renewal discount of a driver (enrollments/{e}/drivers/{d}/discount_preview): its
 * status, whether it is confirmed, the estimate's details and each driver's score state
 * ({"driver_guid", "score_state": active|qualified|inactive}).
 */
data class DiscountPreview(
    @SerializedName("status")
    val status: Status = Status.UNQUALIFIED,

    @SerializedName("confirmed")
    val confirmed: Boolean = false,

    @SerializedName("details")
    val details: Details? = null,

    @SerializedName("driver_scores")
    val driverScores: List<Map<String, String>?> = emptyList(),
) {
    enum class Status {
        @SerializedName("unqualified") UNQUALIFIED,
        @SerializedName("qualifying") QUALIFYING,
        @SerializedName("stabilized") STABILIZED,
    }

    /** percentage in percent; lastUpdateDate as yyyy-MM-dd; lastUpdateTimestamp in seconds. */
    data class Details(
        @SerializedName("percentage") val percentage: Float? = null,
        @SerializedName("last_update_date") val lastUpdateDate: String? = null,
        @SerializedName("last_update_ts") val lastUpdateTimestamp: Long? = null,
    )
}
