package unnamed

import android.util.Base64
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

/** MD5 digests as the upload's Content-MD5 header wants them. */
object Md5 {

    /** Base64 (no line breaks) of the MD5 of the stream's bytes; null when the stream fails. The caller closes the stream. */
    @JvmStatic
    fun md5Base64Trimmed(input: InputStream): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
            Base64.encodeToString(digest.digest(), Base64.NO_WRAP).trim()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
