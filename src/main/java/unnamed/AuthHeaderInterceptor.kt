/*
 * Interceptor that sets the JSON Content-Type and Accept headers on each outgoing request,
 * replacing any existing values, and then proceeds.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

class AuthHeaderInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        request = request.newBuilder()
                .header("Content-Type", "application/json; charset=utf-8")
                .header("Accept", "application/json").build()
        return chain.proceed(request)
    }
}
