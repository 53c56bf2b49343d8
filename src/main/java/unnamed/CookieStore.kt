/*
 * Abstracts saving and loading cookies per URL. NO_OP is a shared implementation that discards
 * saved cookies and always loads an empty list, for callers that need no persistence.
 */
package unnamed

import okhttp3.Cookie
import okhttp3.HttpUrl

interface CookieStore {
    fun saveCookies(url: HttpUrl, cookies: List<Cookie>)
    fun loadCookies(url: HttpUrl): List<Cookie>

    companion object {
        @JvmField
        val NO_OP: CookieStore = EmptyCookieStore()

        class EmptyCookieStore : CookieStore {
            override fun loadCookies(url: HttpUrl): List<Cookie> {
                return emptyList<Cookie>()
            }

            override fun saveCookies(url: HttpUrl, cookies: List<Cookie>) {
            }
        }
    }
}
