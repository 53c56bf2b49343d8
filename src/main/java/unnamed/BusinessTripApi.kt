/*
 * Asks a server whether a trip counts as a business trip. A JSON body with timestamp and
 * is_business is built and sent as a PUT to the "trips" path through the request module, with this
 * class passed in as the response parser. The returned data is cast to Boolean, so whatever the
 * module places there must be a Boolean.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

class BusinessTripApi(private val requestModule: HttpRequestModule) : ResponseParser {

    companion object {
        private const val TAG = "BuisnessApi"
    }

    /**
     * Сборка тела запроса
     *
     * @return body запроса  в виде строки
     */
    fun buildRequestBody(isBusiness: Int, timestamp: Long): String {
        val json = JSONObject()
        try {
            json.put("timestamp", timestamp)
            json.put("is_business", isBusiness)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json.toString()
    }

    fun isBusinessTrip(isBusiness: Int, timestamp: Long): Boolean {
        val bodyTxt = buildRequestBody(isBusiness, timestamp)
        val path = "trips"

        val headers: MutableMap<String, String> = HashMap()

        // execute request
        val response =
                requestModule.executePut(path, headers, bodyTxt, TAG, this)

        return response.data as Boolean
    }

    override fun parseResponse(code: Int, response: String?): Any {
        // Stays false for any non-200 code, a null body, missing "data" or "success" keys, or
        // malformed JSON, since every parse error is caught and printed.
        var answer = false

        if (code == 200 && response != null) {
            try {
                val json = JSONObject(response)
                val data = json.getJSONObject("data")
                answer = data.getBoolean("success")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return answer
    }
}
