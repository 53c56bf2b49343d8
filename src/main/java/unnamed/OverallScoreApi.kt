/*
 * Fetches a driver's overall score. fetchOverallScore sends a GET to drivers/{guid}/overall_score
 * with this class as the response parser. OverallScoreCallback casts ApiResult.data to
 * OverallScore for the caller, and passes null when data is missing.
 */
package unnamed

import org.json.JSONObject

class OverallScoreApi(private val requestModule: HttpRequestModule) : ResponseParser {

    companion object {}

    override fun parseResponse(code: Int, response: String?): Any? {
        // Any non-200 code, null body, absent data key or parse exception yields null.
        if (code == 200 && response != null) {
            try {
                var score: OverallScore? = null
                val jsonResponse = JSONObject(response)
                if (jsonResponse.has("data")) {
                    // getString returns the data value as text, so a nested object is handed over
                    // as its JSON string.
                    score = OverallScore.parse(jsonResponse.getString("data"))
                }
                return score
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun fetchOverallScore(guid: String, callback: ResultCallback?) {
        requestModule.performGET("drivers/" + guid + "/overall_score", HashMap(), "StatsApi", this,
                OverallScoreCallback(callback))
    }

    interface ResultCallback {
        // Score may be null, in case of an error
        fun onResult(score: OverallScore?)
    }

    class OverallScoreCallback(private val callback: ResultCallback?) : ResultCallback3 {
        override fun onResult(result: ApiResult) {
            val data = result.data
            if (data != null && callback != null) {
                callback.onResult(data as OverallScore)
            } else {
                // There was an error
                callback?.onResult(null)
            }
        }
    }

}
