/*
 * Sends a crash update to the server and turns the reply into CrashUpdateDetails for a caller's
 * callback. onEvent serializes the update with Gson and posts it to the crash's own path. It
 * passes this object as the response parser and a CrashUpdateResponseHandler that wraps the
 * caller's callback. The handler forwards the code, the message and the parsed details, or null
 * when nothing was parsed.
 */
package unnamed

import com.google.gson.Gson

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class CrashUpdateApi(val requestModule: HttpRequestModule) : EventHandler<CrashUpdate, CrashUpdateApi.CrashUpdateCallback?>, ResponseParser {

    override fun onEvent(
        crashUpdateData: CrashUpdate, callback: CrashUpdateApi.CrashUpdateCallback?) {
        val serializedData: String = serializeCrashUpdate(
            crashUpdateData
        )
        val headers = HashMap<String, String>()
        // The path is "crashes/" plus the crash id, for example "crashes/abc". The request goes
        // with an empty header map and the name "CrashUpdateApi".
        requestModule.performPOST(
            "crashes/" + crashUpdateData.crashId, headers, serializedData, "CrashUpdateApi",
            this, CrashUpdateResponseHandler(callback)
        )
    }

    fun serializeCrashUpdate(
        crashUpdateData: CrashUpdate
    ): String {
        var serializedData = ""

        // On a JSONException the stack trace is printed and the empty string is returned as the
        // request body.
        try {
            serializedData =
                Gson().toJson(crashUpdateData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return serializedData
    }

    override fun parseResponse(code: Int, response: String?): Any? {
        var crashUpdateDetails: CrashUpdateDetails? = null
        // Only a 200 with a body is parsed. Any other code, or a null body, yields null details.
        if (code == 200 && response != null) {
            try {
                val jsonResponse = JSONObject(response)
                // The object is created before the lookups. If "data" or one of its fields is
                // missing, the exception is printed and the object is still returned, with 0 for
                // any field not yet set.
                crashUpdateDetails = CrashUpdateDetails()
                val data = jsonResponse.getJSONObject("data")
                crashUpdateDetails!!.confirmed=data.getInt("system_confirmed")
                crashUpdateDetails!!.syncInterval=data.getInt("sync_interval_sec")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return crashUpdateDetails
    }


    /**
     * Delivers parsed crash update responses to the callback.
     */
    class CrashUpdateResponseHandler(

        private val callback: CrashUpdateCallback?
    ) :
        ResultCallback3 {
        override fun onResult(result: ApiResult) {
            // Details are cast only when data is present. Otherwise the callback gets the code and
            // message with null details, and a null callback receives nothing.
            if (result.data != null && callback != null) {
                callback!!.onResult(
                    result.code, result.message,
                    result.data as CrashUpdateDetails
                )
            } else {
                callback?.onResult(result.code, result.message, null)
            }
        }

    }

    class CrashUpdateDetails(
        var confirmed: Int? = 0,
        var syncInterval: Int? = 0
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CrashUpdateApi.CrashUpdateDetails) return false

            if (confirmed != other.confirmed) return false
            if (syncInterval != other.syncInterval) return false

            return true
        }

        /**
         * Follows the two fields used by equals: confirmed 1 and syncInterval 60 give 31 × 1 + 60
         * = 91, and a null field counts as 0.
         */
        override fun hashCode(): Int {
            var result = confirmed?.hashCode() ?: 0
            result = 31 * result + (syncInterval?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "CrashUpdateDetails(confirmed=$confirmed, syncInterval=$syncInterval)"
        }
    }

    interface CrashUpdateCallback {
        fun onResult(code: Int, message: String?, details: CrashUpdateDetails?)
    }
}
