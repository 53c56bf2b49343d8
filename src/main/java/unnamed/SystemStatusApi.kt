/*
 * Reports compliance status by POSTing a JSON snapshot to a path that names the status.
 * buildStatusPayload adds the time and ComplianceStatusReporter's JSON, parseResponse reads
 * success from the reply, and StatusResponseHandler sends that Boolean to the optional callback.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

/**
 * Client for reporting current compliance status to the backend.
 */
class SystemStatusApi(private val requestModule: HttpRequestModule) : ResponseParser {

    /** Build payload string for sending status JSON. */
    fun buildStatusPayload(): String {
        val obj = JSONObject()
        try {
            // One timestamp feeds both "ts" and "dt", so the two fields describe the same instant.
            val now = System.currentTimeMillis()
            obj.put("ts", now)
            obj.put("dt", DateFormatUtils.formatTime(now, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"))
            // toJson's string is parsed into an object; if it is not valid JSON, the exception
            // skips "status" and the payload keeps only ts and dt.
            obj.put("status", JSONObject(ComplianceStatusReporter.toJson()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj.toString()
    }

    /** Send status update to the backend. */
    fun sendStatus(status: String?, callback: StatusCallback?) {
        // A null status sends no request and reports failure at once.
        if (status != null) {
            val payload = buildStatusPayload()
            requestModule.performPOST(
                "client/status/$status",
                HashMap(),
                payload,
                "SystemStatusUpdateApi",
                this,
                StatusResponseHandler(callback)
            )
        } else {
            callback?.onResult(false)
        }
    }

    /** Result callback for status request. */
    fun interface StatusCallback {
        fun onResult(success: Boolean)
    }

    private class StatusResponseHandler(private val callback: StatusCallback?) : ResultCallback3 {
        override fun onResult(result: ApiResult) {
            val value = result.data
            if (value != null && callback != null) {
                // The cast holds because parseResponse below only returns Booleans.
                callback.onResult(value as Boolean)
            } else {
                callback?.onResult(false)
            }
        }
    }

    /**
     * Needs status 200 and a body whose "data" object has a Boolean "success"; anything else,
     * including parse errors, gives false.
     */
    override fun parseResponse(code: Int, response: String?): Any {
        if (code == 200 && response != null) {
            try {
                val json = JSONObject(response)
                return json.getJSONObject("data").getBoolean("success")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    companion object
}
