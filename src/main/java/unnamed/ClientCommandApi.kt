/*
 * Fetches client commands with a GET to client/commands and turns the reply into EndPointDetails.
 * fetchCommands passes this object as the parser and a CommandCallback to requestModule.
 * parseResponse reads the JSON data object. CommandCallback then forwards result.data to the
 * listener, or null when there is none.
 */
package unnamed

import org.json.JSONObject

class ClientCommandApi(private val requestModule: HttpRequestModule) : ResponseParser {

    /**
     * Api for get Command Data.
     */
    // ---------------
    // Interfaces
    // ---------------

    fun interface ResponseListener {
        fun onResult(details: EndPointDetails?)
    }

    class CommandCallback(private val listener: ResponseListener?) :
        ResultCallback3 {
        override fun onResult(result: ApiResult) {
            val details = result.data
            if (details != null && listener != null) {
                listener.onResult(details as EndPointDetails?)
            } else {
                // A null listener is skipped, and a non-null listener receives null when no data
                // arrived.
                listener?.onResult(null)
            }
        }
    }

    data class EndPointDetails(
        var messageId: String? = null,
        var payload: String? = null
    )

    // ---------------
    // API Methods
    // ---------------

    fun fetchCommands(listener: ResponseListener?) {
        /**
         * The parameter map is empty, so no parameters go with this request.
         */
        val command = HashMap<String, String>()
        val callback = CommandCallback(listener)
        requestModule.performGET("client/commands", command, "EndPointApi", this, callback)
    }

    /**
     * Returns null for a non-200 code, a null body, a missing data key or unparsable JSON.
     */
    override fun parseResponse(code: Int, result: String?): EndPointDetails? {
        var details: EndPointDetails? = null

        // 200 = success
        if (code == 200 && result != null) {
            // This request has content.
            try {
                val jsonObject = JSONObject(result)
                if (jsonObject.has("data")) {
                    // details exists before getJSONObject runs. If data is not an object, the
                    // exception leaves an EndPointDetails with null fields to be returned.
                    details = EndPointDetails()
                    val dataObj = jsonObject.getJSONObject("data")
                    // optString returns an empty string rather than null when a key is absent.
                    details.messageId = dataObj.optString("msg_id")
                    details.payload = dataObj.optString("payload")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return details
    }

    companion object {

    }
}
