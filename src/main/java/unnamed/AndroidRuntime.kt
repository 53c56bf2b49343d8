/*
 * Reports whether android.os.Build can be loaded, checked once when the object initializes; any
 * Throwable means not Android.
 */
package unnamed

object AndroidRuntime {
    @JvmField
    val isAndroid: Boolean = run {
        try {
            Result.success(Class.forName("android.os.Build"))
        } catch (t: Throwable) {
            Result.failure(t)
        }.isSuccess
    }

    @JvmStatic
    fun isRunningOnAndroid(): Boolean = isAndroid
}
