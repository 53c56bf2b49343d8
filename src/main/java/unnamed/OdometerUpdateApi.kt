/*
 * Sends an odometer reading for one vehicle as a synchronous PUT and reads success from the JSON
 * response. parseResponse always returns a Boolean, and postOdometer casts the request result's
 * data to Boolean.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

/**
 * API helper for sending vehicle odometer readings.
 */
class OdometerUpdateApi(private val requestModule: HttpRequestModule) : ResponseParser {

    /** Build a JSON payload for the odometer update. */
    fun buildPayload(odometer: Int, ts: Long): String {
        val obj = JSONObject()
        // If a put fails, the exception is printed and the partly built object is still sent.
        try {
            obj.put("odometer", odometer)
            obj.put("ts", ts)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj.toString()
    }

    /** Submit odometer reading for the given vehicle. */
    fun postOdometer(enrollmentId: String, itemId: String, odometer: Int, ts: Long): Boolean {
        val payload = buildPayload(odometer, ts)
        // The path is relative, and the enrollment and item ids are inserted into it unescaped.
        val url = "enrollments/$enrollmentId/vehicles/$itemId/odometer"
        val res = requestModule.executePut(url, HashMap(), payload, "OdometerApi", this).data
        return res as Boolean
    }

    override fun parseResponse(code: Int, response: String?): Any {
        if (code == 200 && response != null) {
            try {
                val json = JSONObject(response)
                // A response of {"data":{"success":true}} gives true; a missing key or malformed
                // body throws and falls through to false.
                return json.getJSONObject("data").getBoolean("success")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    companion object
}
