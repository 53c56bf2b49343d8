/*
 * Adds an Authorization header to every outgoing request from the stored preference value.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

class AuthorizationInterceptor : Interceptor {

    companion object {
        const val AUTH_HEADER = "Authorization"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val builder = request.newBuilder()
        val authorization = Preferences.getInstance().getAuthorization()

        // A stored value replaces any existing header through this header call itself; with
        // nothing stored the header becomes none.
        if (authorization == null || builder.header(AUTH_HEADER, authorization) == null) {
            builder.header(AUTH_HEADER, "none")
        }
        request = builder.build()

        return chain.proceed(request)
    }
}
