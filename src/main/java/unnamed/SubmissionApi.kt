/*
 * Posts a setup log to the sdk/setup_log endpoint and reports the HTTP code plus an errorStatus
 * read from the JSON reply. The instance itself is handed to the request module as the response
 * parser. ResultCallback then forwards the result code and the parsed value to the optional
 * SetupCallback.
 */
package unnamed

import org.json.JSONObject

class SubmissionApi(private val requestModule: HttpRequestModule) : ResponseParser {

    interface SetupCallback {
        fun onResult(status: Int, errorStatus: Int)
    }

    private class ResultCallback(private val callback: SetupCallback?) : ResultCallback3 {

        override fun onResult(result: ApiResult) {
            val errorStatus = result.data
            // A missing data value is reported as 0, and with no callback nothing happens.
            if (errorStatus != null && callback != null) {
                callback.onResult(result.code, errorStatus as Int)
            } else if (callback != null) {
                callback.onResult(result.code, 0)
            }
        }
    }

    override fun parseResponse(status: Int, value: String?): Any {
        // A non-200 reply, a null body, or JSON without an integer errorStatus all give 0.
        if (status == 200 && value != null) {
            try {
                return JSONObject(value).getInt("errorStatus")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
        return 0
    }

    fun submitSetupLog(log: String?, callback: SetupCallback?) {
        this.requestModule.performPOST("sdk/setup_log", HashMap(), log, "SubmissionApi", this, ResultCallback(callback))
    }

    companion object

}
