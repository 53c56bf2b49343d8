package unnamed

import java.util.concurrent.TimeUnit

class HttpClient(domainUrl: String, executor: RequestExecutor, logger: AnalyticsSink, isDebug: Boolean) : HttpRequestManager(domainUrl, executor, isDebug, logger) {

    /**
     * Runs after the HttpRequestManager constructor, so this client replaces any client that
     * constructor assigned.
     */
    init {
        client = vs1.a()
                .d(30, TimeUnit.SECONDS)
                .L(30, TimeUnit.SECONDS)
                .K(12, TimeUnit.SECONDS)
                .e(true)
                .f(true)
                .b()
    }
}
