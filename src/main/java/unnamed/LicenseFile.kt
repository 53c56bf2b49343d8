package unnamed

import android.content.Context
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale
import java.util.Properties

/**
 * The SDK licence file.
 *
 * Form: a UTF-8 properties file named [FILE_NAME] in the app's assets, with three entries:
 *
 *     license_key=<the licence key issued for the app>
 *     package=<the application id the licence was issued for>
 *     digest=<lowercase hex SHA-256 of "license_key|package|certificate">
 *
 * where certificate is the SHA-1 of the app's signing certificate as DeviceInfo2.getCertificate
 * gives it. The file is valid only when it exists, holds all three entries, names this app's
 * package and its digest matches the one computed here, so a missing, edited or damaged file,
 * a file made for another app, or an app signed with another certificate fails the check.
 * No licence file ships with the app.
 */
class LicenseFile private constructor(
    val licenseKey: String,
    val packageName: String,
    private val digest: String,
) {
    /** True when this file was issued for the given app and has not been modified. */
    fun matches(context: Context): Boolean {
        if (licenseKey.isEmpty() || packageName != context.packageName) return false
        val certificate = DeviceInfo2.getInstance().getCertificate(context) ?: ""
        val expected = sha256Hex("$licenseKey|$packageName|$certificate")
        return MessageDigest.isEqual(
            expected.toByteArray(StandardCharsets.US_ASCII),
            digest.lowercase(Locale.ROOT).toByteArray(StandardCharsets.US_ASCII),
        )
    }

    companion object {
        const val FILE_NAME = "sdk_license.lic"

        /** Reads the licence file, or null when it is missing, unreadable or lacks an entry. */
        @JvmStatic
        fun read(context: Context): LicenseFile? {
            val props = Properties()
            try {
                context.assets.open(FILE_NAME).use { input ->
                    props.load(input.reader(StandardCharsets.UTF_8))
                }
            } catch (e: IOException) {
                return null
            }
            val key = props.getProperty("license_key")?.trim()
            val pkg = props.getProperty("package")?.trim()
            val digest = props.getProperty("digest")?.trim()
            if (key.isNullOrEmpty() || pkg.isNullOrEmpty() || digest.isNullOrEmpty()) return null
            return LicenseFile(key, pkg, digest)
        }

        private fun sha256Hex(text: String): String {
            val bytes = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(StandardCharsets.UTF_8))
            val sb = StringBuilder(bytes.size * 2)
            for (b in bytes) sb.append(String.format(Locale.ROOT, "%02x", b.toInt() and 0xff))
            return sb.toString()
        }
    }
}
