package unnamed

import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * A request client whose OkHttp client carries the interceptors its features ask for, a disk
 * cache in the app cache directory and the configured read timeout.
 */
class ApiClient(
    stackUrl: String,
    cacheDir: String,
    requestTimeout: Long,
    executor: RequestExecutor,
    logger: Logger3,
    isDebug: Boolean,
    vararg features: ClientFeature,
) : HttpRequestManager(stackUrl, executor, isDebug, logger) {

    init {
        val builder = OkHttpClient.Builder()
            .cache(Cache(File(cacheDir, "http_cache"), CACHE_SIZE))
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(requestTimeout, TimeUnit.SECONDS)

        // Order matters: the refresher sits outside the auth interceptors, so a retried call picks
        // up the new token; AUTH's token replaces the NO_AUTH value when both are present.
        if (ClientFeature.AUTH in features) builder.addInterceptor(RefreshingInterceptor(logger))
        if (ClientFeature.COMMON in features) builder.addInterceptor(HeaderInterceptor())
        if (ClientFeature.JSON in features) builder.addInterceptor(AuthHeaderInterceptor())
        if (ClientFeature.NO_AUTH in features) builder.addInterceptor(AuthorizationInterceptor())
        if (ClientFeature.REFRESH_TKN in features) builder.addInterceptor(Interceptor { chain ->
            val refreshToken = Preferences.getInstance().refreshToken
            chain.proceed(chain.request().newBuilder()
                .header(AuthorizationInterceptor.AUTH_HEADER, refreshToken ?: "none").build())
        })
        if (ClientFeature.AUTH in features) builder.addInterceptor(AuthInterceptor())
        if (ClientFeature.GZIP in features) builder.addInterceptor(GzipRequestInterceptor())
        client = builder.build()
    }

    companion object {
        private const val CACHE_SIZE = 10L * 1024 * 1024
    }
}
