/*
 * Posts Bluetooth device events as a gzip-compressed JSON envelope and delivers the reply to an
 * optional callback. The request module receives this object as its response parser and
 * EventsResponseHandler as its result callback. The handler casts the parsed data to the typed
 * envelope.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class BluetoothEventsApi(private val requestModule: HttpRequestModule) : ResponseParser {

    companion object

    /**
     * Send Bluetooth device events.
     */
    fun sendEvents(events: List<TripDevicesEvent>, callback: EventsCallback?) {
        val body = Gson().toJson(SessionEvent.Envelope(events))
        requestModule.performGZipPOST(
            "client/bt/events", HashMap(),
            body, "BluetoothApi", this,
            EventsResponseHandler(callback)
        )
    }

    private class EventsResponseHandler(
            private val callback: EventsCallback?
    ) : ResultCallback3 {
        @Suppress("UNCHECKED_CAST")
        override fun onResult(result: ApiResult) {
            val parsed = result.data
            if (parsed != null && callback != null) {
                callback.onEvents(result.code, parsed as SessionEvent.Envelope<BluetoothDeviceList>)
            } else {
                callback?.onEvents(result.code, null)
            }
        }
    }

    /**
     * Only a 200 status with a body is parsed. A parse failure is printed and yields null, so the
     * callback then receives a null response with the code.
     */
    override fun parseResponse(code: Int, responseStr: String?): Any? {
        if (code == 200 && responseStr != null) {
            try {
                val type: Type = EventsTypeToken().type
                return Gson().fromJson<Any>(responseStr, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    interface EventsCallback {
        fun onEvents(code: Int, response: SessionEvent.Envelope<BluetoothDeviceList>?)
    }

    /**
     * Subclassing TypeToken keeps the generic envelope type at runtime, so Gson can build the
     * nested BluetoothDeviceList instead of plain maps.
     */
    private class EventsTypeToken : TypeToken<SessionEvent.Envelope<BluetoothDeviceList>>()
}
