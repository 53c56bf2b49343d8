package unnamed

import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * Sends the user's feedback to the server (POST feedback), off the calling thread.
 */
class FeedbackApi : ResponseParser {

    /** Told the outcome of a send, on the sending thread. */
    fun interface SendListener {
        fun onSent(success: Boolean)
    }

    fun send(request: FeedbackRequest, listener: SendListener? = null) {
        EXECUTOR.execute {
            val result = ServiceLocator3.networkManager.createRequest(CompressionType.JSON)
                .executePost("feedback", HashMap(), request.toJson(), TAG, this)
            listener?.onSent(result.data as? Boolean ?: false)
        }
    }

    /** True for a 200 answer whose data.success is true. */
    override fun parseResponse(code: Int, response: String?): Any {
        if (code != 200 || response == null) return false
        return try {
            JSONObject(response).getJSONObject("data").optBoolean("success", false)
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private const val TAG = "FeedbackApi"
        private val EXECUTOR = Executors.newSingleThreadExecutor()
    }
}
