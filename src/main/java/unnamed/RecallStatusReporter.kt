/*
 * Posts a recall's done flag and timestamp as a JSON body with keys "done" and "ts" to the
 * enrollment/vehicle/recall endpoint. It passes itself to HttpRequestModule as the parser for the
 * request, and postRecallStatus reads the parsed Boolean back from the returned action's data.
 */
package unnamed

import java.net.HttpURLConnection
import org.json.JSONException
import org.json.JSONObject

class RecallStatusReporter(val requestModule: HttpRequestModule) : ResponseParser {
    companion object {
        private val STATUS_KEY = "done"
        private val DATE_TIME_KEY = "ts"
    }

    /**
     * A JSONException is only printed, so the returned string may lack one or both keys.
     */
    fun buildStatusJson(isDone: Int, ts: Long): String {
        val json = JSONObject()
        try {
            json.put(STATUS_KEY, isDone)
            json.put(DATE_TIME_KEY, ts)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }

    /**
     * Endpoint:<br></br>
     * enrollments/[enrollmentId]/vehicles/[itemId]/recalls/[recallId]
     *
     * @return the success flag parsed from the response.
     */
    fun postRecallStatus(
        enrollmentId: String,
        itemId: String,
        recallId: String,
        isDone: Int,
        ts: Long
    ): Boolean {
        val json = buildStatusJson(isDone, ts)
        val action = requestModule.executePost(
            "enrollments/$enrollmentId/vehicles/$itemId/recalls/$recallId",
            HashMap(),
            json,
            "RecallApi",
            this
        )
        // A null action from executePost makes !! throw a NullPointerException here; otherwise
        // data is cast to Boolean.
        return action!!.data as Boolean
    }

    /**
     * Returns false for any code other than 200, a null body, malformed JSON, or a missing "data"
     * object or "success" key. Exceptions are printed rather than thrown.
     */
    override fun parseResponse(code: Int, response: String?): Any {
        var result = false
        if (code == HttpURLConnection.HTTP_OK && response != null) {
            try {
                val json = JSONObject(response)
                val dataSection = json.getJSONObject("data")
                result = dataSection.getBoolean("success")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }
}
