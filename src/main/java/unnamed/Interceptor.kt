/*
 * Declares an interceptor over OkHttp requests, whose chain exposes the current request and its
 * call, and proceed passes a request onward.
 */
package unnamed

import okhttp3.Call
import okhttp3.Request as ApiRequest
import okhttp3.Response as ApiHttpResponse

fun interface Interceptor {
    fun intercept(chain: Chain): ApiHttpResponse

    interface Chain {
        fun request(): ApiRequest
        fun call(): Call
        fun proceed(request: ApiRequest): ApiHttpResponse
    }
}
