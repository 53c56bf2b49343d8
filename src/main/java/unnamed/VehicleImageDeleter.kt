/*
 * Sends a DELETE for one vehicle image, passing itself to the request module as the parser, and
 * casts the returned data to Boolean.
 */
package unnamed

import org.json.JSONObject

class VehicleImageDeleter(val requestModule: HttpRequestModule) : ResponseParser {

    fun deleteVehicleImage(enrollmentId: String, vehicleId: String, imageId: String): Boolean {
        return requestModule
            .executeDelete(
                "enrollments/" + enrollmentId + "/vehicles/" + vehicleId + "/images/" + imageId,
                HashMap(), "DeleteVehicleImgApi", this
            )
            .data as Boolean
    }

    /**
     * Only a 200 reply whose data object has success true yields true; a null body, JSON errors or
     * any other code give false.
     */
    override fun parseResponse(responseCode: Int, response: String?) = if (responseCode == 200) {
        try {
            response
                ?.let { JSONObject(response).getJSONObject("data").getBoolean("success") } ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    } else {
        false
    }

    companion object
}
