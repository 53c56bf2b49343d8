/*
 * Interceptor that reacts to two status codes. On a 401, refreshToken fetches and stores new
 * tokens, after which intercept closes the first response and sends the request once more. On a
 * 403, handleForbidden reads code and message from the body and logs it; if the user is logged in,
 * it also records a sign-out reason and resets the SDK state. refreshCount and refreshing are
 * shared by every thread using the instance, and the 403 sign-out steps are serialized on lock.
 */
package unnamed

import android.text.TextUtils

import java.io.BufferedInputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONObject
import okhttp3.Interceptor
import okhttp3.Response

class RefreshingInterceptor(private val logger: Logger3?) : Interceptor {

    /**
     * Cleared only inside the refresh listener, whatever that callback's result.
     */
    private val refreshing = AtomicBoolean()
    /**
     * Counts successful token stores, so a waiting thread can tell that another thread has already
     * refreshed.
     */
    private val refreshCount = AtomicInteger()
    private val lock = Any()

    override fun intercept(chain: Interceptor.Chain): Response {
        // A 401 refreshes the token and, once new tokens are stored, sends the request once more;
        // the 403 handling only has side effects.
        val response = chain.proceed(chain.request())
        // Only the first response is checked, so a second 401 on the retry is returned as is and
        // cannot loop.
        if (handleResponse(response)) {
            // Releases the first response before the same chain sends the request again.
            response.close()
            return chain.proceed(chain.request())
        }
        return response
    }

    private fun handleResponse(response: Response?): Boolean {
        response?.let {
            when (it.code()) {
                // Handling a 403 never causes a retry, so this path falls through to false.
                403 -> handleForbidden(it)
                401 -> return refreshToken()
            }
        }
        return false
    }

    private fun handleForbidden(response: Response) {
        var message = ""
        var code = ""
        try {
            // peekBody copies the body without consuming it, so the response returned to the
            // caller can still be read.
            val body = response.peekBody(Long.MAX_VALUE)
            body?.let {
                val bufferedInputStream = BufferedInputStream(it.byteStream())
                val responseString = RequestLogger.readStream(bufferedInputStream)
                responseString?.let { string ->
                    if (!TextUtils.isEmpty(string)) {
                        val json = JSONObject(string)
                        if (json.has("message")) message = json.getString("message")
                        if (json.has("code")) code = json.getString("code")
                    }
                    // Logged even when the body string is empty.
                    logger?.logFlag(RequestLogger.buildLogEntry(response.request(), response.request().body()?.toString(), response.message(), string, response.code(), false, true), false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        synchronized(lock) {
            //Don't act on forbidden unless our logged in state is true.
            if (DeviceInfo3.isUserLoggedIn()) {
                var signoutReason: String
                // Only expired and unrecognised codes notify that the token is invalid. For
                // example, "#403004" records the multiple-devices reason without that call, while
                // an empty code gives the problematic-token reason.
                when {
                    CODE_TOKEN_EXPIRED == code -> {
                        ServiceLocator3.applicationApi.notifyTokenInvalid(message)
                        signoutReason = DIAG_REASON_TOKEN_EXPIRED
                    }
                    CODE_VIOLATION_MULTIPLE_DEVICES == code -> {
                        signoutReason = DIAG_REASON_MULTIPLE_DEVICES
                    }
                    CODE_APP_CLOSED == code -> {
                        signoutReason = DIAG_REASON_APP_CLOSED
                    }
                    else -> {
                        ServiceLocator3.applicationApi.notifyTokenInvalid(message)
                        signoutReason = DIAG_REASON_PROBLEMATIC_TOKEN
                    }
                }
                // The reason is logged before the reset, and the reset receives the server's
                // message and code.
                PingManager.getInstance().logMessage(PingManager.EventType.logout, signoutReason)
                SdkUtils.resetSdkState(ServiceLocator3.appContext, message, code)
            }
        }
    }

    /**
     * Together with the flag, this allows at most one refresh at a time. A 401 that arrives while
     * a refresh is pending starts no new request. Returns whether new tokens were stored.
     */
    private fun refreshToken(): Boolean {
        // Read before locking. For example, threads A and B both read 0; A stores tokens and
        // raises the count to 1; B then enters, sees 1, and returns true without a new request.
        val seen = refreshCount.get()
        synchronized(this) {
            // Tokens stored by another thread while this one waited are used as they are.
            if (refreshCount.get() != seen) return true
            var refreshed = false
            if (!refreshing.get()) {
                refreshing.set(true)
                // The value returned below reflects only what this listener has set by the time
                // the request call returns.
                RefreshTokenRequest(ServiceLocator3.networkManager.createRequest(CompressionType.JSON_REFRESH_TKN)).refreshToken(object : RefreshTokenRequest.RefreshTokenListener {
                    override fun onResult(status: Int, details: RefreshTokenRequest.RefreshTokenDetails?) {
                        details?.let { tokenDetails ->
                            if (TextUtils.isEmpty(tokenDetails.refreshToken) || TextUtils.isEmpty(tokenDetails.token)) {
                                PingManager.getInstance().logMessage(PingManager.EventType.debug, "Failed updating NEW security token")
                            } else {
                                val pref = Preferences.getInstance()
                                pref.setToken(tokenDetails.token)
                                pref.setRefreshToken(tokenDetails.refreshToken)
                                // Raising the count lets threads still waiting on the monitor
                                // reuse these tokens.
                                refreshCount.incrementAndGet()
                                refreshed = true
                            }
                        }
                        // Reset on every callback, including ones with null details or rejected
                        // tokens.
                        refreshing.set(false)
                    }
                })
            }
            return refreshed
        }
    }

    companion object {
        private const val CODE_APP_CLOSED = "#403001"
        private const val CODE_TOKEN_EXPIRED = "#403003"
        private const val CODE_VIOLATION_MULTIPLE_DEVICES = "#403004"
        private const val DIAG_REASON_APP_CLOSED = "reason:closed"
        private const val DIAG_REASON_TOKEN_EXPIRED = "reason:expired"
        private const val DIAG_REASON_MULTIPLE_DEVICES = "reason:multiple_devices"
        private const val DIAG_REASON_PROBLEMATIC_TOKEN = "reason:problematic_token"
    }
}
