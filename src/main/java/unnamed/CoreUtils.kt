package unnamed

import android.content.Context

/**
 * The SDK's domain selection: the chosen server environment and its configured domain.
 */
object CoreUtils {
    @JvmStatic
    fun getDomainType(): DeviceInfo2.ApiType = SdkUtils.getDomainApiType()

    /**
     * The configured domain of the given environment (DeviceInfo2, from the app's resources); DEV
     * and TEST fall back to the production domain when theirs is empty, as SdkUtils.getApiUrl does.
     */
    @JvmStatic
    fun getDomainUrl(type: DeviceInfo2.ApiType): String {
        val info = DeviceInfo2.getInstance()
        val domain = when (type) {
            DeviceInfo2.ApiType.DEV -> info.devDomain
            DeviceInfo2.ApiType.TEST -> info.testDomain
            DeviceInfo2.ApiType.PROD -> info.prodDomain
        }
        return if (domain.isNullOrEmpty()) info.prodDomain else domain
    }

    @JvmStatic
    fun refreshRequestsIfEnabled(context: Context) = SdkUtils.refreshRequestsIfEnabled(context)
}
