/*
 * Uploads a driver avatar file to the enrollment's driver endpoint and turns the JSON reply into
 * UploadAvatarDetails. The request module calls back into parseResponse, and uploadAvatar casts
 * the resulting data.
 */
package unnamed

import java.io.File
import org.json.JSONObject

class UploadAvatarRequest(private val requestModule: HttpRequestModule) : ResponseParser {

    /**
     * Returns the details parsed from the upload result directly, with no callback involved.
     */
    fun uploadAvatar(enrollmentId: String, itemId: String, path: File): UploadAvatarDetails {
        return requestModule.executeFileUpload(
            "enrollments/$enrollmentId/drivers/$itemId/avatar",
            path,
            HashMap(),
            LOG_TAG,
            this
        ).data as UploadAvatarDetails
    }

    /**
     * Never returns null. On a non-200 code, a missing body, a reply without avatar_url or a parse
     * error, the defaults come back: not primary and all strings null.
     */
    override fun parseResponse(code: Int, response: String?): Any {
        val details = UploadAvatarDetails()
        if (code == 200 && response != null) {
            try {
                val json = JSONObject(response)
                val data = json.getJSONObject("data")
                if (data.has("avatar_url")) {
                    details.isPrimary = data.optBoolean("is_primary")
                    details.imgUrl = data.optString("avatar_url")
                    details.id = data.optString("id")
                    details.type = data.optString("type")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return details
    }

    data class UploadAvatarDetails(
        var isPrimary: Boolean = false,
        var imgUrl: String? = null,
        var id: String? = null,
        var type: String? = null
    )

    companion object {
        private const val LOG_TAG = "UploadAvatarApi"
    }
}
