/*
 * Registers a push device token with the backend. The body is built as JSON and POSTed through the
 * request module. parseResponse turns the status and body into a Boolean, and the private handler
 * passes that Boolean to the caller's optional callback.
 */
package unnamed

import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class DeviceTokenApi(val requestModule: HttpRequestModule) : ResponseParser {

    interface DeviceTokenCallback {
        fun onResult(success: Boolean)
    }

    fun buildDeviceTokenBody(deviceToken: String?, uid: Int): String {
        val obj = JSONObject()
        try {
            obj.put("device_token", deviceToken)
            obj.put("iid", uid)
            obj.put("os", "android")
            obj.put("env", "prod")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj.toString()
    }

    fun registerDeviceToken(deviceToken: String, uid: Int, callback: DeviceTokenCallback?) {
        val body = buildDeviceTokenBody(deviceToken, uid)
        requestModule.performPOST(
            "client/push/device_token",
            HashMap(),
            body,
            "GcmUploadApi",
            this,
            DeviceTokenResponseHandler(callback)
        )
    }

    override fun parseResponse(statusCode: Int, responseBody: String?): Any {
        // Success means HTTP 200 with a non-empty body; the body's content is not inspected.
        return statusCode == 200 && !TextUtils.isEmpty(responseBody)
    }

    private class DeviceTokenResponseHandler(private val callback: DeviceTokenCallback?) : ResultCallback3 {
        override fun onResult(result: ApiResult) {
            val success = result.data
            // Null result data reports false, and a null callback drops the result; otherwise the
            // Boolean from parseResponse is passed through.
            if (success != null && callback != null) {
                callback.onResult(success as Boolean)
            } else {
                callback?.onResult(false)
            }
        }
    }
}
