package unnamed

import android.text.TextUtils

class AuthInterceptor : s71 {
    override fun a(chain: s71.a): ApiHttpResponse {
        val builder = chain.n().i()

        val token = Preferences.getInstance().accessToken
        // A null or empty access token falls back to the guest token, so Authorization is set on
        // every path.
        if (token != null) {
            if (!TextUtils.isEmpty(token))
                builder.f("Authorization", token)
            else
                builder.f("Authorization", Preferences.getInstance().guestToken.toString())

        } else {
            builder.f("Authorization", Preferences.getInstance().guestToken.toString())
        }

        return chain.a(builder.b())
    }
}
