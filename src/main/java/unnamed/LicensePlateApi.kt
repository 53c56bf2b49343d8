/*
 * Updates a vehicle's license plate with a synchronous PUT and reports whether the server
 * confirmed it. The body is a JSON object with a single license_plate field, and parseResponse
 * turns the reply into the Boolean that is read back from apiResult.data.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

/**
 * Dedicated API module for license-plate updates.
 */
class LicensePlateApi(private val requestModule: HttpRequestModule) : ResponseParser {

    companion object

    fun updateLicensePlate(
            enrollmentId: String,
            vehicleId: String,
            newLicense: String
    ): Boolean {
        val body = buildLicensePlateBody(newLicense)
        val apiResult = requestModule.executePut(
                "enrollments/$enrollmentId/vehicles/$vehicleId/license_plate",
                HashMap(),
                body,
                "LicenseUpdApi",
                this
        )
        return apiResult.data as Boolean
    }

    fun buildLicensePlateBody(newLicense: String): String {
        val json = JSONObject()
        try {
            json.put("license_plate", newLicense)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }

    override fun parseResponse(code: Int, responseStr: String?): Any {
        var isSuccess = false
        // Anything other than a 200 with a body, or a reply that lacks data.success, yields false.
        // For example, {"data":{"success":true}} gives true.
        if (code == 200 && responseStr != null) {
            try {
                val data = JSONObject(responseStr).getJSONObject("data")
                isSuccess = data.getBoolean("success")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return isSuccess
    }
}
