package unnamed

import android.text.TextUtils

internal class CommandAckSender(private val requestModule: HttpRequestModule) : ResponseParser {

    /**
     * @param msgId to ack
     * @param callback receives the ack result
     */
    fun sendAck(msgId: String, callback: AckCallback?) {
        requestModule.performGET("client/commands/$msgId/ack", HashMap<String, String>(), "EndPointAckApi",
                this, AckResultAdapter(callback))
    }

    override fun parseResponse(code: Int, response: String?): Any {

        // Success needs both HTTP 200 and a non-empty body; this Boolean becomes the result body
        // that AckResultAdapter reads.
        return code == 200 && !TextUtils.isEmpty(response)

    }

    interface AckCallback {
        fun onAck(result: Boolean?)
    }

    internal class AckResultAdapter(private val callback: AckCallback?) : ResultCallback3 {

        override fun onResult(result: ApiResult) {
            val res = result.data

            // A missing body is reported as false, so onAck never receives null.
            if (res != null) {
                callback?.onAck(res as Boolean)
                return
            }

            callback?.onAck(false)
        }
    }

    companion object
}
