/*
 * Sends a login request and reports its result code and token through a callback. login serializes
 * the code and verification id to JSON and posts it to the login endpoint. It passes this class as
 * the response parser and a LoginResultAdapter as the result handler. parseResponse pulls
 * data.token from a 200 body. The adapter forwards the result's code with its data cast to a
 * string, or with null when there is no data.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

class AuthLoginApi(private val requestModule: HttpRequestModule) :
        ResponseParser
{
    interface LoginCallback
    {
        fun onResult(responseCode: Int, iid: String?)
    }

    private class LoginResultAdapter(private val callback: LoginCallback?) :
            ResultCallback3
    {
        override fun onResult(apiResult: ApiResult)
        {
            apiResult.data?.let {
                callback?.run {
                    // The return exits onResult so the null-data report below is not sent as well.
                    onResult(apiResult.code, it as String)
                    return
                }
            }
            callback?.onResult(apiResult.code, null)
        }
    }

    private fun buildLoginJson(code: String, verificationId: String): String
    {
        val jsonObject = JSONObject()
        try
        {
            jsonObject.put("verification_id", verificationId)
            jsonObject.put("code", code)
        } catch (e: JSONException)
        {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    fun login(code: String, verificationId: String, callback: LoginCallback?)
    {
        val jsonStr = buildLoginJson(code, verificationId)
        requestModule.performPOST(
                "login",
                HashMap(),
                jsonStr,
                TAG,
                this,
                LoginResultAdapter(callback))
    }

    override fun parseResponse(responseCode: Int, response: String?): Any?
    {
        if (responseCode == 200 && null != response)
            try
            {
                return JSONObject(response).getJSONObject("data").getString("token")
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }
        return null
    }

    companion object
    {
        private const val TAG = "AuthLoginApi"
    }
}
