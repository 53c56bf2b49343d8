/*
 * Sets the Authorization header on each outgoing OkHttp request: the stored access token when it
 * is non-null and non-empty, otherwise the guest token as a string, then passes the rebuilt
 * request down the chain.
 */
package unnamed

import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()

        val token = Preferences.getInstance().accessToken
        if (token != null) {
            if (!TextUtils.isEmpty(token))
                builder.header("Authorization", token)
            else
                builder.header("Authorization", Preferences.getInstance().guestToken.toString())

        } else {
            builder.header("Authorization", Preferences.getInstance().guestToken.toString())
        }

        return chain.proceed(builder.build())
    }
}
