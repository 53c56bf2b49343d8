/*
 * Requests fresh tokens over GET with an empty parameter map and parses the JSON reply itself,
 * acting as the ResponseParser. It hands the parsed details to an optional listener through a
 * private callback. parseResponse produces the RefreshTokenDetails that RefreshTokenCallback later
 * casts back from result.data.
 */
package unnamed

import org.json.JSONObject

class RefreshTokenRequest(private val requestModule: HttpRequestModule) : ResponseParser {
    /**
     * Runs on the calling thread (the refreshing interceptor waits for the new tokens).
     */
    fun refreshToken(listener: RefreshTokenListener?) {
        val params = createParams()
        requestModule.performGET(
            ROUTE_REFRESH,
            params,
            LOG_TAG,
            this,
            RefreshTokenCallback(listener),
            false
        )
    }

    /**
     * Returns null unless the code is 200 and there is a body. If the JSON has no data object, the
     * details already created are returned with every field null.
     */
    override fun parseResponse(code: Int, response: String?): Any? {
        var details: RefreshTokenDetails? = null
        if (code == 200 && response != null) {
            try {
                details = RefreshTokenDetails()
                val data = JSONObject(response).getJSONObject("data")
                details.token = data.optString("token")
                details.refreshToken = data.optString("refresh_token")
                details.cid = data.optString("cid")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return details
    }

    fun interface RefreshTokenListener {
        fun onResult(code: Int, details: RefreshTokenDetails?)
    }

    data class RefreshTokenDetails(
        var refreshToken: String? = null,
        var token: String? = null,
        var cid: String? = null
    )

    private fun createParams() = HashMap<String, String>()

    companion object {
        private const val ROUTE_REFRESH = "refresh_token"
        private const val LOG_TAG = "RefreshTokenApi"
    }

    private class RefreshTokenCallback(private val listener: RefreshTokenListener?) :
        ResultCallback3 {
        /**
         * With a null listener the result is dropped. Otherwise the listener always gets the code,
         * with null details when nothing was parsed.
         */
        override fun onResult(result: ApiResult) {
            if (result.data != null && listener != null) {
                val data = result.data as RefreshTokenDetails?
                listener.onResult(result.code, data)
            } else if (listener != null) {
                listener.onResult(result.code, null)
            }
        }
    }
}
