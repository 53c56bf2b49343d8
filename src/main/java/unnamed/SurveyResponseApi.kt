/*
 * Sends a survey answer as a blocking PUT and returns whether the server confirmed it. The answer
 * code becomes a JSON string sent with a timestamp, and parseResponse reads data.success from a
 * 200 reply.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class SurveyResponseApi(val requestModule: HttpRequestModule) : ResponseParser {

    fun buildSurveyResponseBody(clientResponseType: Int, ts: Long): String {
        val obj = JSONObject()
        try {
            obj.put(
                "client_response", when (clientResponseType) {
                    1 -> "pending"
                    2 -> "decline"
                    else -> "accept"
                }
            )

            obj.put("interaction_timestamp", ts)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return obj.toString()
    }

    fun submitSurveyResponse(sId: String, clientResponseType: Int, ts: Long): Boolean {
        val body = buildSurveyResponseBody(clientResponseType, ts)
        // The result's data is cast to Boolean, which matches the value parseResponse produces.
        return requestModule.executePut(
            "surveys/$sId",
            HashMap(),
            body,
            "SurveyUpdateApi",
            this
        ).data as Boolean
    }

    override fun parseResponse(statusCode: Int, responseBody: String?): Any {
        var success = false
        // Any other status, a null body, malformed JSON, or a missing data or success key yields
        // false; the exception is printed, not rethrown.
        if (statusCode == 200 && responseBody != null) {
            try {
                val responseObj = JSONObject(responseBody)
                val data = responseObj.getJSONObject("data")
                success = data.getBoolean("success")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return success
    }
}
