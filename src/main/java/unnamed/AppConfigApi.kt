/*
 * Fetches the app configuration by POSTing a config_ver query, then turns the HTTP reply into a
 * ConfigDetails that reaches a ConfigCallback. fetchConfig passes this object as the
 * ResponseParser and wraps the callback in ConfigResultAdapter, which expects ApiResult.data to
 * hold the ConfigDetails built by parseResponse. On status 200 the body's "data" string is parsed
 * with Gson; on other statuses its "message" becomes the error.
 */
package unnamed

import com.google.gson.GsonBuilder
import com.pririvia.bestdriver.app.conf.ContactUsButtonConfigObjAdapterFactory
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class AppConfigApi(private val requestModule: HttpRequestModule) : ResponseParser {

    interface ConfigCallback {
        fun onConfigLoaded(httpStatus: Int, config: Config<AppConfig>?, rawConfig: String?, error: String?)
    }

    fun buildQuery(cfgVer: Int): Map<String, String> {
        val params = HashMap<String, String>()
        params["config_ver"] = cfgVer.toString()
        return params
    }

    fun fetchConfig(cfgVer: Int, callback: ConfigCallback?) {
        val query = buildQuery(cfgVer)
        requestModule.performPOST("/client/config/services/app", query, null, "AppConfigApi", this, ConfigResultAdapter(callback))
    }

    override fun parseResponse(httpStatus: Int, body: String?): Any? {
        val result = ConfigDetails(httpStatus)
        if (httpStatus == 200) {
            if (body != null) {
                // optString never returns null, so the let below runs whenever a body exists; a
                // body that is not JSON makes JSONObject throw.
                result.rawConfig = JSONObject(body).optString("data")
                result.rawConfig?.let {
                    result.config = ConfigParser.parse(it)
                }
            }
        } else {
            if (body != null) {
                result.error = JSONObject(body).optString("message")
            }
        }
        return result
    }

    companion object ConfigParser {
        /**
         * Returns null instead of throwing when Gson fails, and the anonymous TypeToken keeps the
         * generic Config<AppConfig> type for Gson.
         */
        fun parse(json: String): Config<AppConfig>? {
            return try {
                GsonBuilder().registerTypeAdapterFactory(ContactUsButtonConfigObjAdapterFactory()).create()
                    .fromJson<Config<AppConfig>>(json, object : TypeToken<Config<AppConfig>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    data class ConfigDetails(
        val httpStatus: Int,
        var config: Config<AppConfig>? = null,
        var rawConfig: String? = null,
        var error: String? = null
    )

    private class ConfigResultAdapter(private val callback: ConfigCallback?) : ResultCallback3 {
        override fun onResult(result: ApiResult) {
            val config = result.data
            if (config != null) {
                // The cast is unchecked: data of any other type throws ClassCastException.
                val details = config as ConfigDetails
                callback?.onConfigLoaded(details.httpStatus, details.config, details.rawConfig, null)
                return
            }
            // Without data, the status and error come from the ApiResult itself.
            callback?.onConfigLoaded(result.code, null, null, result.error)
        }
    }
}
