/*
 * Sends WiFi events as a gzipped JSON POST to client/wifi/events and hands the reply to an
 * optional callback. The API passes itself to the request module as the ResponseParser, and
 * SendEventsCallback forwards the result code and data.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class WifiEventsApi(private val requestModule: HttpRequestModule) : ResponseParser {

    interface WifiEventsCallback {
        fun onResponse(code: Int, response: SessionEvent.Envelope<WifiEntry>?)
    }

    fun sendEvents(wifiEvents: List<WifiEvent>, callback: WifiEventsCallback?) {
        // The list is wrapped in an Envelope before serializing.
        val json = Gson().toJson(SessionEvent.Envelope<List<WifiEvent>>(wifiEvents))

        // No extra headers are sent; the map is empty.
        val headers = HashMap<String, String>()

        requestModule.apply {
            performGZipPOST(
                "client/wifi/events",
                headers, json, "WifiApi", this@WifiEventsApi,
                SendEventsCallback(callback)
            )
        }
    }

    class SendEventsCallback(private val callback: WifiEventsCallback?) : ResultCallback3 {
        override fun onResult(apiResult: ApiResult) {
            apiResult.data?.let {
                // Casts the data unchecked to the envelope type that parseResponse builds.
                callback?.onResponse(apiResult.code, it as SessionEvent.Envelope<WifiEntry>)
            } ?: run {
                callback?.onResponse(apiResult.code, null)
            }
        }
    }

    override fun parseResponse(code: Int, response: String?): Any? {
        // Parses only a 200 response that has a body. Any other code, a null body or a parse error
        // returns null, so the callback receives the code with null.
        if (code == 200 && response != null) {
            try {
                // The TypeToken subclass keeps the generic envelope type that Gson needs for
                // parsing.
                return Gson().fromJson(response, WifiEventsTypeToken().type)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    internal class WifiEventsTypeToken :
        TypeToken<SessionEvent.Envelope<WifiEntry>>()

    companion object Factory
}
