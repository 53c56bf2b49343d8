package unnamed

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The driver's overall score as drivers/{guid}/overall_score returns it in "data".
 */
data class OverallScore(
    @SerializedName("score")
    val score: Double = 0.0,
) {
    companion object {
        /** Null when the JSON is not a score object. */
        @JvmStatic
        fun parse(json: String): OverallScore? =
            try {
                Gson().fromJson(json, OverallScore::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
    }
}
