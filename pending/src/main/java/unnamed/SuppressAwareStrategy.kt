package unnamed

/**
 * Uses [Throwable.addSuppressed] unless the SDK version is known to be below 19.
 */
open class SuppressAwareStrategy : ThrowableSuppressionHelper() {
    override fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // addSuppressed exists from API 19; older versions use the base class fallback.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressedSafely(cause, exception)
        }
    }

    // An unknown SDK version counts as recent enough.
    fun isSdkAtLeast(version: Int) = SdkVersionHolder.sdkVersion.let { it == null || it >= version }

    /**
     * Reads the Android SDK version once through reflection; null when it cannot be read.
     */
    object SdkVersionHolder {
        @JvmField
        val sdkVersion: Int?

        init {
            var sdkVersion: Int? = null
            // Any failure, including the class not existing off Android, leaves the version null.
            try {
                val sdkIntField = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")
                // SDK_INT is static, so the field is read with a null receiver.
                val sdkIntObj = sdkIntField[null]
                if (sdkIntObj is Int) {
                    sdkVersion = sdkIntObj
                }
            } catch (e: Throwable) {
                // ignore
            }
            // Zero or negative readings are stored as null rather than as a version.
            this.sdkVersion = if (sdkVersion != null && sdkVersion > 0) sdkVersion else null
        }
    }
}
