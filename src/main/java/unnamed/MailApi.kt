/*
 * Posts an email address to the mailme endpoint and reports a boolean outcome. sendMail wraps the
 * address in a JSON body and passes this class as the parser, so the Boolean from parseResponse
 * becomes the result data that MailCallbackAdapter forwards.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

class MailApi(private val requestModule: HttpRequestModule) : ResponseParser {

    companion object

    interface BooleanCallback {
        fun onResult(success: Boolean)
    }

    class MailCallbackAdapter(private val callback: BooleanCallback?) : ResultCallback3 {
        override fun onResult(result: ApiResult) {
            result.data?.let { callback?.onResult(it as Boolean) }
                ?: callback?.onResult(false)
        }
    }

    fun buildMailBody(email: String): String {
        val json = JSONObject()
        try {
            json.put("email", email)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }

    fun sendMail(email: String, callback: BooleanCallback?) {
        val body = buildMailBody(email)
        requestModule.performPOST("mailme", HashMap<String, String>(), body, "MailTripsApi", this, MailCallbackAdapter(callback))
    }

    /**
     * Yields false for a non-200 code, a null body, or a body lacking data.success as a boolean;
     * otherwise it yields that flag.
     */
    override fun parseResponse(code: Int, body: String?): Any? {
        return if (code == 200 && body != null) {
            try {
                val json = JSONObject(body)
                val data = json.getJSONObject("data")
                data.getBoolean("success")
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else false
    }
}
