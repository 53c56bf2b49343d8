/*
 * Requests a stack URL for a country code and phone number through a GET to "stack_address", and
 * acts as its own response parser. parseResponse returns data.stack_url from an HTTP 200 body, and
 * null for any other code, a null body or a JSON error. The result callback passes each result's
 * code and data to the caller's onFailure. With a null request module, nothing is sent.
 */
package unnamed

import java.net.HttpURLConnection
import org.json.JSONObject

internal open class StackUrlFetcher(private val requestModule: HttpRequestModule?) : ResultCallback5, ResponseParser {
    companion object {
        const val REQUEST_KEY: String = "StackUrlApi"

    }

    override fun onActionResult(countryCodeIso: String, phoneNum: String, callback: ResultCallback5.ErrorCallback?) {
        val params = mutableMapOf<String, String>()
        params["country_code"] = countryCodeIso
        params["phone_number"] = phoneNum
        requestModule?.performGET(
            "stack_address", params, REQUEST_KEY, this,
            object : ResultCallback3 {
                override fun onResult(result: ApiResult) {
                    if (callback != null) {
                        callback.onFailure(result.code, result.data as String?)
                    }
                }
            }
        )
    }

    override fun parseResponse(code: Int, response: String?): Any? {
        var url: String? = null
        // For example, code 200 with {"data":{"stack_url":"x"}} returns "x", and a body without
        // "data" throws JSONException, which is caught, so null is returned.
        if (code == HttpURLConnection.HTTP_OK &&
            response != null
        ) try {
            val resultJson = JSONObject(response)
            val dataJson = resultJson.getJSONObject("data")
            url = dataJson.getString("stack_url")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return url
    }
}
