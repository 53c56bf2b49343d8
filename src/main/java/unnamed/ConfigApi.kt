package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * Fetches the SDK's core config (POST client/config/services/core, config_ver = the held version,
 * 0 for any) in the same envelope as the app config: {"data": {"info": ..., "data": settings}}.
 */
class ConfigApi(private val requestModule: HttpRequestModule) : ResponseParser {

    fun interface FetchCallback {
        fun onResult(code: Int, config: Config<ConfigSettings>?, rawConfig: String?, errMessage: String?)
    }

    fun fetch(cfgVer: Int, callback: FetchCallback?) {
        val query = HashMap<String, String>()
        query["config_ver"] = cfgVer.toString()
        requestModule.performPOST("client/config/services/core", query, null, "CoreConfigApi", this, object : ResultCallback3 {
            override fun onResult(result: ApiResult) {
                val details = result.data as AppConfigApi.ConfigDetails?
                if (details != null) {
                    callback?.onResult(details.httpStatus, PARSER.parse(details.rawConfig), details.rawConfig, details.error)
                } else {
                    callback?.onResult(result.code, null, null, result.message)
                }
            }
        })
    }

    /**
     * 200 keeps the body's "data" as the raw config; any other status keeps its "message".
     */
    override fun parseResponse(code: Int, response: String?): Any? {
        val details = AppConfigApi.ConfigDetails(code)
        if (response != null) {
            val body = JSONObject(response)
            if (code == 200) details.rawConfig = body.optString("data") else details.error = body.optString("message")
        }
        return details
    }

    companion object PARSER {
        /** Null for a missing or malformed config. */
        fun parse(json: String?): Config<ConfigSettings>? {
            if (json.isNullOrEmpty()) return null
            return try {
                Gson().fromJson<Config<ConfigSettings>>(json, object : TypeToken<Config<ConfigSettings>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
