/*
 * Hashing and encoding helpers: colon-separated uppercase hex, MD5 as Base64 or 32-digit hex,
 * SHA-256 as Base64, and the SHA-1 fingerprint of this app's first signing certificate. The
 * hashing methods print caught checked exceptions and return null rather than rethrowing.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale

class SignatureHelper {
    companion object {
        fun bytesToHex(arr: ByteArray): String {
            val sb = StringBuilder(arr.size * 2)
            for (i in arr.indices) {
                // toHexString sign-extends negative bytes, so -1 gives ffffffff and only its last
                // two digits are kept; 10 gives a, which is padded to 0a.
                var cur = Integer.toHexString(arr[i].toInt())
                val len = cur.length
                if (len == 1) cur = "0$cur"
                if (len > 2) cur = cur.substring(len - 2, len)
                cur = cur.uppercase(Locale.getDefault())
                sb.append(cur)
                // Pairs are joined with colons, so bytes 10 and -1 become 0A:FF.
                if (i < arr.size - 1) sb.append(':')
            }
            return sb.toString()
        }

        /**
         * Streams input through MD5 in buffer-sized chunks and returns the Base64 of the 16-byte
         * digest; null input gives null.
         */
        fun md5Base64Trimmed(input: InputStream?): String? {
            if (input == null) {
                return null
            }
            val digest: MessageDigest
            try {
                digest = MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return null
            }
            var result: String? = null
            try {
                val buffer = ByteArray(8192)
                var read = input.read(buffer)
                // read returns -1 at end of stream, which ends the loop.
                while (read > 0) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
                val manifestDigest = digest.digest()
                // Without NO_WRAP the encoder ends its line with a newline, which the trim strips;
                // 16 bytes give 24 characters with == padding.
                result = Base64.encodeToString(manifestDigest, Base64.NO_CLOSE).trim { it <= ' ' }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    input.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            return result
        }

        fun md5Hex(input: ByteArray?): String? {
            var result: String? = null
            if (input != null) {
                try {
                    val md = MessageDigest.getInstance("MD5")
                    val digest = md.digest(input)
                    // Signum 1 keeps the value positive. toString(16) drops leading zeros, so the
                    // loop pads back to 32 digits; for example, a digest starting 0x0F yields 31
                    // digits plus one leading 0.
                    val bigInt = BigInteger(1, digest)
                    val sb = StringBuilder(bigInt.toString(16))
                    while (sb.length < 32) {
                        sb.insert(0, "0")
                    }
                    result = sb.toString()
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                }

            }
            return result
        }

        /**
         * Returns the SHA-1 of this package's first signature certificate, hex-encoded as 20
         * colon-separated pairs.
         */
        fun getSignatureSha1Hex(context: Context): String? {
            val packageManager = context.packageManager
            val packageName = context.packageName
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            val signature = packageInfo!!.signatures[0].toByteArray()
            val input: InputStream = ByteArrayInputStream(signature)

            var cf: CertificateFactory? = null
            try {
                cf = CertificateFactory.getInstance("X509")
            } catch (e: CertificateException) {
                e.printStackTrace()
            }

            var c: X509Certificate? = null
            try {
                // The signature bytes are parsed as an X.509 certificate before hashing.
                c = cf!!.generateCertificate(input) as X509Certificate
            } catch (e: CertificateException) {
                e.printStackTrace()
            }

            var hexString: String? = null
            try {
                val md = MessageDigest.getInstance("SHA1")
                // The digest covers the whole DER-encoded certificate from c.encoded, not just the
                // key.
                val publicKey = md.digest(c!!.encoded)
                hexString = bytesToHex(publicKey)
            } catch (e1: NoSuchAlgorithmException) {
                e1.printStackTrace()
            } catch (e1: CertificateEncodingException) {
                e1.printStackTrace()
            }

            return hexString
        }

        /**
         * Hashes the UTF-8 bytes of str with SHA-256 and returns 44 Base64 characters with no line
         * break.
         */
        fun sha256Base64(str: String): String? {
            val signature: ByteArray
            try {
                val sha256 = MessageDigest.getInstance("SHA-256")
                signature = str.toByteArray(StandardCharsets.UTF_8)
                sha256.update(signature, 0, signature.size)
                return Base64.encodeToString(sha256.digest(), Base64.NO_WRAP)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return null
        }
    }
}
