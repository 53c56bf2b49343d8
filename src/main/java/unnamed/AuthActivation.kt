/*
 * Sends the activation POST and turns its reply into AuthDetails. activate builds headers and a
 * JSON device payload, then hands them to requestModule with this class as the ResponseParser and
 * an adapter as the callback. The adapter forwards the parsed object to the caller's
 * ActivationCallback. parseResponse reads the token pair from the reply's data object and fills
 * the driver and enrollment fields from the decoded token payload.
 */
package unnamed

import com.google.gson.stream.JsonWriter
import java.io.StringWriter
import org.json.JSONObject

class AuthActivation(private val requestModule: HttpRequestModule) : ResponseParser {

    companion object

    interface ActivationCallback {
        fun onActivated(resultCode: Int, details: AuthDetails?)
    }

    /**
     * Any non-null data is cast to AuthDetails, so it depends on this class's parseResponse
     * producing it; null data still reaches the callback with the result code.
     */
    class ActivationCallbackAdapter(private val callback: ActivationCallback?) : ResultCallback3 {
        override fun onResult(result: ApiResult) {
            result.data?.let { callback?.onActivated(result.code, it as AuthDetails) }
                ?: callback?.onActivated(result.code, null)
        }
    }

    data class AuthDetails(
        var token: String? = null,
        var refreshToken: String? = null,
        var driverGuid: String? = null,
        var enrollmentId: String? = null,
        var iid: Int = 0
    )

    /**
     * Writes one JSON object holding app info, format_ver and device info; if writing throws, the
     * exception is printed and whatever was written so far is returned, possibly an incomplete
     * object.
     */
    fun buildAuthPayload(): String {
        val sw = StringWriter()
        val j = JsonWriter(sw)
        try {
            j.beginObject()
            SdkState.writeAppInfo(j)
            j.name("format_ver").value(SdkUtils.getSdkVersion())
            SdkState.writeDeviceJson(j)
            j.endObject()
            j.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sw.toString()
    }

    /**
     * SDK calls send bundle, license, the Demo-Sdk flag and the token as Guid; all other calls
     * send the token only as Authorization.
     */
    fun buildHeaders(token: String, bundleName: String, licenseCheck: String, isSdk: Boolean): Map<String, String> {
        val map = HashMap<String, String>()
        if (isSdk) {
            map["Bundle-Name"] = bundleName
            map["License-Check"] = licenseCheck
            map["Demo-Sdk"] = "1"
            map["Guid"] = token
        } else {
            map["Authorization"] = token
        }
        return map
    }

    fun activate(token: String, bundleName: String, licenseCheck: String, isSdk: Boolean, callback: ActivationCallback?) {
        val headers = buildHeaders(token, bundleName, licenseCheck, isSdk)
        requestModule.performPOST("activate", headers, buildAuthPayload(), "AuthActivateApi", this, ActivationCallbackAdapter(callback), false)
    }

    // Reads the tokens from "data" and the extra fields from the token payload
    override fun parseResponse(code: Int, body: String?): Any? {
        // Stays null unless the code is 200, the body is present and it has a data object; since
        // the object is assigned before the field reads, a read that throws leaves a partly filled
        // object to be returned.
        var result: AuthDetails? = null
        if (code == 200 && body != null) {
            try {
                val root = JSONObject(body)
                if (root.has("data")) {
                    val data = root.getJSONObject("data")
                    result = AuthDetails()
                    result.token = data.getString("token")
                    result.refreshToken = data.getString("refresh_token")
                    // If no payload is decoded, driverGuid and enrollmentId stay null and iid
                    // stays 0.
                    val payload = DeviceUtils.decodeJwtPayload(result.token)
                    if (payload != null) {
                        result.driverGuid = payload.getString("driver_guid")
                        result.enrollmentId = payload.getString("enrollment_id")
                        // iid falls back to 0 when it is missing or not an integer.
                        result.iid = payload.optInt("iid", 0)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }
}
