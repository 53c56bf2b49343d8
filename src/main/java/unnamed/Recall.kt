/*
 * A recall record that Gson fills from the server. As a TimedListener, it lets onEnabled and
 * onTime write the completion flag and its time into this same instance. The other fields stay as
 * they were parsed.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A manufacturer recall for a vehicle (enrollments/{e}/vehicles/{v}/recalls); the user marks it
 * done.
 */
data class Recall(
    @SerializedName("id") override val id: String = "",
    @SerializedName("component") val component: String? = null,
    @SerializedName("summary") val summary: String? = null,
    @SerializedName("remedy") val remedy: String? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("completed") var isCompleted: Boolean = false,
    @SerializedName("completed_ts") var completedTimestamp: Long = 0
) : TimedListener {
    /**
     * Only the flag changes here; the time comes through onTime, and neither call touches the
     * other field.
     */
    override fun onEnabled(enabled: Boolean) {
        isCompleted = enabled
    }

    override fun onTime(timestamp: Long) {
        completedTimestamp = timestamp
    }
}
