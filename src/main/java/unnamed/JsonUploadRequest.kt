package unnamed

import com.google.gson.Gson
import org.json.JSONObject

/**
 * Sends a batch of upload metadata (POST uploads) and returns the server's reply, which maps each
 * file name to its pre-signed upload URL ({"<name>": {"url": ...}}).
 */
class JsonUploadRequest(private val requestModule: HttpRequestModule) : ResponseParser {

    class Response(val code: Int, val jsonBody: JSONObject?)

    fun upload(items: List<UploadItem>): Response {
        val result = requestModule.executePost(PATH, HashMap(), Gson().toJson(items), TAG, this)
        return Response(result.code, result.data as? JSONObject)
    }

    override fun parseResponse(code: Int, response: String?): Any? {
        if (code == 200 && response != null) {
            return try {
                JSONObject(response)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    companion object {
        private const val PATH = "uploads"
        private const val TAG = "JsonUploadRequest"
    }
}
