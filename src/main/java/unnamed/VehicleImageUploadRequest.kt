/*
 * Uploads a vehicle image file to the images endpoint under the given enrollment and vehicle, then
 * parses the JSON reply into UploadVehicleDetails. The upload passes this object as the
 * ResponseParser and casts the returned data to the non-null type.
 */
package unnamed

import org.json.JSONObject
import java.io.File

class VehicleImageUploadRequest(private val requestModule: HttpRequestModule) : ResponseParser {

    /**
     * Null data or data of another type throws at the cast.
     */
    fun uploadVehicleImage(enrollmentId: String, vehicleId: String, path: File): UploadVehicleDetails =
            requestModule.executeFileUpload("enrollments/" + enrollmentId + "/vehicles/" + vehicleId + "/images", path, HashMap(), "UploadVehicleImageApi", this).data as UploadVehicleDetails

    override fun  parseResponse( code: Int, response: String?): Any? {

        val result: UploadVehicleDetails

        // A non-null object is always returned, so on failure callers see the defaults false, null
        // and 0 instead of null.
        result = UploadVehicleDetails()

        if (code == 200 && response != null) {
            try {
                val decodedJson = JSONObject(response)
                // getJSONObject throws when data is missing, and the catch then leaves the default
                // result.
                val dataJSON = decodedJson.getJSONObject("data")
                // Fields are copied only when image_url is present; otherwise every field keeps
                // its default.
                if (dataJSON.has("image_url")) {
                    result.isPrimary = dataJSON.optBoolean("is_primary")
                    result.imgUrl = dataJSON.optString("image_url")
                    result.id = dataJSON.optString("id")
                    result.type = dataJSON.optInt("type")
                    result.isSilhouette = dataJSON.optBoolean("is_silhouette", false)
                }
            } catch (e: Exception) {
                // Errors are printed and swallowed, so the result may be only partly filled.
                e.printStackTrace()
            }

        }

        return result
    }


    data class UploadVehicleDetails(var isPrimary: Boolean = false, var imgUrl: String? = null, var id: String? = null, var type: Int = 0, var isSilhouette: Boolean = false)

    companion object
}
