/*
 * Sends a GET acknowledgement for a push, keyed by the ts string, and PushAckListener passes the
 * parsed Boolean to the optional callback.
 */
package ai.driveway.insurance.services.fcm

import android.text.TextUtils
import java.util.HashMap
import unnamed.HttpRequestModule
import unnamed.ResponseParser

class PushAckApi(val requestModule: HttpRequestModule) : ResponseParser {
    fun sendAck(ts: String, callback: AckCallback?) {
        requestModule.performGET("client/push/$ts/ack", HashMap(),
            "EndPointAckApi", this, PushAckListener(callback), false)
    }

    /**
     * Success requires status 200 and a non-empty body; anything else yields false.
     */
    override fun parseResponse(responseCode: Int, content: String?): Any {
        return responseCode == 200 && !TextUtils.isEmpty(content)
    }

    interface AckCallback {
        fun onResult(success: Boolean)
    }
}
