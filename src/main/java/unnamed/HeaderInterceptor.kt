/*
 * Adds apptype, a fixed X-API-Version of 4 and a conn network-type header to every request passing
 * through this OkHttp interceptor, then proceeds with the chain.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val newRequest = chain.request().newBuilder()
        newRequest.addHeader("apptype", SdkUtils.getApiVersion().toString())
        newRequest.addHeader("X-API-Version", "4")
        val context = ServiceLocator3.appContext
        newRequest.addHeader("conn", NetworkUtil.getNetworkTypeName(context))

        return chain.proceed(newRequest.build())
    }

    companion object

}
