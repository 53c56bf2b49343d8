/*
 * Posts gzip-compressed crash data to the crashes endpoint and turns the reply into
 * CrashReportDetails. reportCrash passes this object to the request module as its ResponseParser,
 * and hands response.data to the caller's callback together with the code and message.
 */
package unnamed

import org.json.JSONObject

/**
 * Sends crash data to the `crashes` endpoint and parses the returned crash report details.
 */
class CrashReportApi(
    private val requestModule: HttpRequestModule
) : CrashReportService, ResponseParser {

    interface Callback {
        fun onResult(code: Int, message: String?, details: CrashReportDetails?)
    }

    data class CrashReportDetails(
        var confirmed: Int = 0,
        var syncInterval: Int = 0,
        var rawDataUrl: String? = null
    )

    override fun parseResponse(code: Int, body: String?): CrashReportDetails? {
        /**
         * Any non-200 code or missing body yields null; a 200 body without data or any of its
         * three fields makes JSONObject throw JSONException instead.
         */
        if (code != 200 || body == null) return null

        val details = CrashReportDetails()
        val jsonData = JSONObject(body).getJSONObject("data")
        with(details) {
            confirmed = jsonData.getInt("system_confirmed")
            syncInterval = jsonData.getInt("sync_interval_sec")
            rawDataUrl = jsonData.getString("raw_data_url")
        }
        return details
    }

    override fun reportCrash(crashData: String, callback: Callback?) {
        // Passes an empty header map, and this object's parseResponse as the parser for the reply.
        requestModule.performGZipPOST("crashes", HashMap(), crashData, "CrashReportApi", this, object : ResultCallback3 { override fun onResult(response: ApiResult) {
            val result = response.data
            if (result != null && callback != null) {
                // Reached only with a non-null callback and result; data is cast to
                // CrashReportDetails, so a result of another type throws ClassCastException.
                callback.onResult(response.code, response.message, result as CrashReportDetails)
            } else {
                // Reports a null result with the code and message; with no callback nothing is
                // reported.
                callback?.onResult(response.code, response.message, null)
            }
        }})
    }
}
