/*
 * Posts a JSON body holding bundle and cert_hash fields through HttpRequestModule.performPOST,
 * with the path chosen by the request type. The instance also acts as the ResponseParser for that
 * call. The listener is wrapped in SdkConnectCallback, which is passed as the result listener.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

class SdkConnectApi(private val requestModule: HttpRequestModule) : ResponseParser {

    fun buildRequestBody(bundle: String, hash: String): String {
        val bodyObject = JSONObject()
        // A JSONException is printed, and the body keeps whichever fields were already set.
        try {
            bodyObject.put("bundle", bundle)
            bodyObject.put("cert_hash", hash)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return bodyObject.toString()
    }

    interface ConnectResultListener {
        /**
         * @param result response status
         */
        fun onResult(error: Int, result: Int)
    }

    fun sendRequest(requestType: ConnectRequestType, bundle: String, hash: String, listener: ConnectResultListener?) {
        val params = buildRequestBody(bundle, hash)
        val resultListener = SdkConnectCallback(listener)

        // A_TYPE posts to sdk/connect, and B_TYPE posts to sdk/test.
        if (requestType == ConnectRequestType.A_TYPE) {
            requestModule.performPOST("sdk/connect", hashMapOf(), params, "ABSdkApi", this, resultListener)
        } else {
            requestModule.performPOST("sdk/test", hashMapOf(), params, "ABSdkApi", this, resultListener)
        }
    }

    override fun parseResponse(code: Int, response: String?): Any? {
        // The result is 0 unless the code is 200, the body parses and its status is 0 to 3. For
        // example, a status of 7 becomes 0.
        var status = 0
        if (code == 200 && null != response) {
            try {
                val statusObject = JSONObject(response)
                status = statusObject.getInt("status")
                if (status != 0 && status != 1 && status != 2 && status != 3) {
                    status = 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return status
    }

    enum class ConnectRequestType {
        A_TYPE, B_TYPE
    }
}
