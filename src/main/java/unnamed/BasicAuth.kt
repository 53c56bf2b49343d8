/*
 * Builds an HTTP Basic header value, so user a with password b encodes "a:b" into "Basic YTpi".
 */
package unnamed

import okio.ByteString

import java.nio.charset.Charset

object BasicAuth {

    @JvmStatic
    fun basicAuthHeader(username: String, password: String, charset: Charset): String {
        val userPass = "$username:$password"

        val basicCreds = ByteString.encodeString(userPass, charset).base64()

        return "Basic $basicCreds"
    }
}
