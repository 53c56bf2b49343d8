package unnamed

internal class ApiClientFactory(val stackUrl: String, val requestTimeout: Long, val executor: RequestExecutor, val pinger: Logger2?, val isDebug: Boolean) : NetworkManager {

    /**
     * Maps client log calls to fixed pinger levels; with a null pinger every entry is dropped.
     */
    val logger: Logger3 = object : Logger3 {
        override fun logEvent(log: String) {
            pinger?.logMessage(Logger2.LogLevel.response_not_valid, log)
        }

        override fun logScreen(log: String) {
            pinger?.logMessage(Logger2.LogLevel.sync_data_fail, log)
        }

        override fun logFlag(log: String, logFlag: Boolean) {
            // Only entries whose flag is false are forwarded.
            if (!logFlag)
                pinger?.logMessage(Logger2.LogLevel.sync_data_ok, log)
        }
    }

    /**
     * Each client is built on first use and then reused for every later request of that type.
     */
    val fileUploadClient: RequestModule by lazy { HttpClient(stackUrl, executor, logger, isDebug) }
    val gzipClient: RequestModule by lazy {
        // The clients differ only in their ClientFeature set and share the URL, timeout, executor,
        // logger and app cache directory. ServiceLocator3 must already hold the app context when
        // one is first used.
        ApiClient(stackUrl, ServiceLocator3.instance.appContext.cacheDir.absolutePath, requestTimeout, executor, logger, isDebug, ClientFeature.COMMON, ClientFeature.AUTH, ClientFeature.GZIP)
    }

    val jsonClient: RequestModule by lazy {
        ApiClient(stackUrl, ServiceLocator3.instance.appContext.cacheDir.absolutePath, requestTimeout, executor, logger, isDebug, ClientFeature.COMMON, ClientFeature.JSON, ClientFeature.AUTH, ClientFeature.NO_AUTH)
    }

    val refreshTokenClient: RequestModule by lazy {
        ApiClient(stackUrl, ServiceLocator3.instance.appContext.cacheDir.absolutePath, requestTimeout, executor, logger, isDebug, ClientFeature.COMMON, ClientFeature.JSON, ClientFeature.REFRESH_TKN, ClientFeature.NO_AUTH)
    }

    val noAuthClient: RequestModule by lazy {
        ApiClient(stackUrl, ServiceLocator3.instance.appContext.cacheDir.absolutePath, requestTimeout, executor, logger, isDebug, ClientFeature.COMMON, ClientFeature.JSON)
    }

    val planeClient: RequestModule by lazy {
        ApiClient(stackUrl, ServiceLocator3.instance.appContext.cacheDir.absolutePath, requestTimeout, executor, logger, isDebug)
    }


    /**
     * [unnamed.NetworkManager.createRequest] method implementation
     *
     * @param type of request client
     * @return [RequestModule] object instance
     */
    override fun createRequest(type: CompressionType): RequestModule {
        // The when has no else branch, so every new CompressionType value needs a case here.
        return when (type) {
            CompressionType.FILE_UPLOAD        -> fileUploadClient
            CompressionType.JSON               -> jsonClient
            CompressionType.GZIP               -> gzipClient
            CompressionType.JSON_REFRESH_TKN   -> refreshTokenClient
            CompressionType.JSON_NO_AUTH       -> noAuthClient
            CompressionType.PLANE              -> planeClient
        }
    }

}
