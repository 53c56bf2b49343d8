package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A scheduled maintenance service of a vehicle (enrollments/{e}/vehicles/{v}/services): its type,
 * the mileage it is due at, its tasks, and whether the user marked it done.
 */
data class ServiceItem(
    @SerializedName("id") override val id: String = "",
    @SerializedName("type") val type: String? = null,
    @SerializedName("due_mileage") val mileage: Int = 0,
    @SerializedName("services") val services: List<ServiceEntry> = emptyList(),
    @SerializedName("completed") var completed: Boolean = false,
    @SerializedName("completed_ts") var completedTimestamp: Long = 0
) : TimedListener {
    val isCompleted: Boolean
        get() = completed

    override fun onEnabled(enabled: Boolean) {
        completed = enabled
    }

    override fun onTime(timestamp: Long) {
        completedTimestamp = timestamp
    }
}
