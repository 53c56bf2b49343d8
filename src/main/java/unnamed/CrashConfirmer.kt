/*
 * Sends a crash confirmation or rejection as a JSON POST to crashes/<crashId> through
 * HttpRequestModule. The instance also serves as the response parser and treats only HTTP 200 as
 * success. CrashConfirmCallbackAdapter passes the code and message back to the caller's optional
 * callback.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

internal class CrashConfirmer(
    private val requestModule: HttpRequestModule
) : CrashConfirmationContract, ResponseParser {

    override fun confirm(
        source: ConfirmSource,
        crashId: String,
        confirm: Boolean,
        ts: Long,
        callback: ConfirmCallback?
    ) {
        val content = buildPayload(confirm, ts, source)
        requestModule.performPOST(
            "crashes/$crashId",
            mapOf(),
            content,
            "CrashConfirmationApi",
            this,
            CrashConfirmCallbackAdapter(callback)
        )
    }

    /**
     * Builds update_dt as a timestamp with a zone offset, plus a confirmed or rejected status; any
     * source other than DRIVER is reported as app.
     */
    fun buildPayload(confirm: Boolean, ts: Long, source: ConfirmSource): String {
        val jbody = JSONObject()
        try {
            jbody.put("update_dt", DateFormatUtils.formatTime(ts, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"))
            jbody.put("confirmation", if (confirm) "confirmed" else "rejected")
            jbody.put("confirmed_by", if (source == ConfirmSource.DRIVER) "driver" else "app")
        } catch (e: JSONException) {
            // On a JSON error, the fields added so far are still returned.
            e.printStackTrace()
        }
        return jbody.toString()
    }

    /**
     * Yields Boolean true only for code 200, and the response body is ignored.
     */
    override fun parseResponse(code: Int, response: String?): Any {
        return code == 200
    }

    internal interface ConfirmCallback {
        fun onResult(code: Int, response: String?)
    }

    internal enum class ConfirmSource {
        DRIVER,
        APPLICATION
    }

    companion object

}
