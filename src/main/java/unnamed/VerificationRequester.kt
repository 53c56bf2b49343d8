/*
 * Starts phone-number verification. A JSON body with the phone number and device and app
 * identifiers is POSTed to the "verify" path, and this class is passed along as the
 * ResponseParser. parseResponse turns a response into a verification id, and VerificationCallback
 * hands the result code and id to the listener.
 */
package unnamed

import java.net.HttpURLConnection
import org.json.JSONException
import org.json.JSONObject

class VerificationRequester(
    private val requestModule: HttpRequestModule
) : ResponseParser {
    fun buildRequestBody(phoneNum: String): String {
        val jsonObject = JSONObject()
        // A JSONException stops filling the remaining fields, and the body is still returned with
        // whatever was put before it.
        try {
            jsonObject.put("phone_num", phoneNum)
            jsonObject.put("driver_guid", "")
            jsonObject.put("license_hash", SignatureHelper.getSignatureSha1Hex(ServiceLocator3.appContext))
            jsonObject.put("imei", DeviceInfo3.getOrCreateGuid())
            jsonObject.put("app_instance_id", SdkUtils.newAppId())
            jsonObject.put("bundle_id", ServiceLocator3.appContext.packageName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    fun requestVerification(phoneNum: String, listener: VerificationListener?) {
        val body = buildRequestBody(phoneNum)
        requestModule.performPOST( "verify",
            HashMap(),
            body,
            TAG, this, VerificationCallback(listener))
    }

    interface VerificationListener {
        fun onResult(code: Int, verificationId: String?)
    }

    override fun parseResponse(statusCode: Int, result: String?): Any? {
        var verificationId: String? = null
        // Only a 200 response with a non-null body is parsed. Any other status, or a body without
        // data.verification_id, yields null.
        if ((statusCode == HttpURLConnection.HTTP_OK) && (result != null)) {
            try {
                val object1 = JSONObject(result)
                val data = object1.getJSONObject("data")
                verificationId = data.getString("verification_id")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return verificationId
    }

    class VerificationCallback(
        val listener: VerificationListener?
    ) : ResultCallback3 {
        override fun onResult(result: ApiResult) {

            if (result.data != null) {
                val verificationId = result.data as String
                // A null listener means the result is dropped.
                listener?.onResult(result.code, verificationId)
            } else {
                listener?.onResult(result.code, null)
            }
        }
    }

    companion object {
        private const val TAG = "AuthVerificationApi"
    }
}
