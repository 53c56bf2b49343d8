/*
 * Marks a vehicle service item as done or not. updateServiceStatus POSTs a done/ts JSON payload to
 * enrollments/{id}/vehicles/{item}/services/{service} with this class as parser, and returns the
 * result's data cast to Boolean. parseResponse yields data.success on a 200 reply and false
 * otherwise.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

class ServiceItemApi(private val requestModule: HttpRequestModule) : ResponseParser {

    companion object

    /**
     * key: done
     * value: done flag
     *
     * key: ts
     * value: service timestamp
     */

    private fun buildPayload(isDone: Int, ts: Long) : String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("done", isDone)
            jsonObject.put("ts", ts)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // For isDone 1 and ts 1000, the payload is an object holding done 1 and ts 1000.
        return jsonObject.toString()
    }

    fun updateServiceStatus(enrollmentId: String, itemId: String, serviceId: String, isDone: Int, ts: Long) : Boolean {
        val payload = buildPayload(isDone, ts)

        return requestModule.executePost( "enrollments/$enrollmentId/vehicles/$itemId/services/$serviceId",
                HashMap(), payload, "ServiceApi", this).data as Boolean
    }

    /**
     * The server response is
     *
     * {
     *  "data": {
     *      "success": true
     *  }
     *
     * }
     *
     */
    override fun parseResponse(code: Int, response: String?): Any? {
        if (code == 200 && response != null) {
            try {
                val jsonObject = JSONObject(response)
                val dataObj = jsonObject.getJSONObject("data")
                return dataObj.getBoolean("success")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Non-200 codes, null bodies, missing keys or malformed JSON all return false, never null.
        return false
    }
}
