/*
 * Fetches trip tag types from the trips/tags endpoint and passes them to a callback as a
 * JSONArray. requestTripTypes gives this object to the request module as the parser, so
 * parseResponse turns the raw reply into the array. TripTypesResponseHandler then delivers
 * result.data to the callback.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

class TripTypesApi(private val requestModule: HttpRequestModule) :
    ResponseParser {

    override fun parseResponse(code: Int, data: String?): Any? {
        // Only code 200 with a body is parsed. Any other code, malformed JSON, or a data field
        // that is not an array yields null.
        if (code == SUCCESS && data != null) {
            try {
                val jsonObject = JSONObject(data)
                if (jsonObject.has("data")) {
                    return jsonObject.optJSONArray("data")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    interface TripTypesCallback {
        fun onTripTypes(types: JSONArray?)
    }

    fun requestTripTypes(callback: TripTypesCallback?) {
        // An empty parameter map, so the GET carries no query values.
        val params: Map<String, String> = HashMap()
        requestModule.performGET(
            "trips/tags", params, CALLER_TAG, this,
            TripTypesResponseHandler(callback)
        )
    }

    class TripTypesResponseHandler(private val callback: TripTypesCallback?) :
        ResultCallback3 {

        override fun onResult(result: ApiResult) {
            val typesRes = result.data
            if (typesRes != null) {
                // A null callback drops the result without any error.
                callback?.onTripTypes(typesRes as JSONArray?)
            } else {
                callback?.onTripTypes(null)
            }
        }
    }

    companion object {
        private const val CALLER_TAG = "TripTypesApi"
        private const val SUCCESS = 200
    }
}
