/*
 * Deletes a driver's avatar through HttpRequestModule and turns the response into a Boolean.
 */
package unnamed

import org.json.JSONObject

class DriverAvatarApi(private val requestModule: HttpRequestModule): ResponseParser{


    fun deleteAvatar(enrollmentId: String, itemId: String): Boolean {
        // Sends an empty parameter map and uses this object as parser, so the data cast relies on
        // parseResponse.
        return requestModule.executeDelete("enrollments/$enrollmentId/drivers/$itemId/avatar",
            HashMap<String, String>(), "DeleteAvatarApi", this).data as Boolean
    }

    override fun parseResponse(statusCode: Int, result: String?): Any {
        var success = false
        try {
            // The result is true only for status 200 with a body like {"data":{"success":true}}; a
            // missing key or malformed JSON is logged and yields false.
            if (statusCode == 200 && result != null) {
                success =  JSONObject(result)
                    .getJSONObject("data")
                    .getBoolean("success")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return success
    }

    companion object
}
