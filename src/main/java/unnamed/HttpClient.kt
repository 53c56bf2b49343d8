/*
 * Configures the inherited OkHttp client at construction. Connects and writes time out after 30
 * seconds and reads after 12, and redirects are followed, including between HTTP and HTTPS.
 */
package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class HttpClient(domainUrl: String, executor: RequestExecutor, logger: Logger3, isDebug: Boolean) : HttpRequestManager(domainUrl, executor, isDebug, logger) {

    init {
        client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(12, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()
    }
}
