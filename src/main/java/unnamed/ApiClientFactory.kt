package unnamed

class ApiClientFactory(val stackUrl: String, val requestTimeout: Long, val executor: RequestExecutor, val pinger: PingManager?, val isDebug: Boolean) : NetworkManager {

    /**
     * Maps client log calls to fixed pinger levels; with a null pinger every entry is dropped.
     */
    val logger: Logger3 = object : Logger3 {
        override fun logEvent(log: String) {
            pinger?.logMessage(PingManager.EventType.response_not_valid, log)
        }

        override fun logScreen(log: String) {
            pinger?.logMessage(PingManager.EventType.sync_data_fail, log)
        }

        override fun logFlag(log: String, logFlag: Boolean) {
            // Only entries whose flag is false are forwarded.
            if (!logFlag)
                pinger?.logMessage(PingManager.EventType.sync_data_ok, log)
        }
    }

    /**
     * Each client is built on first use and then reused for every later request of that type.
     */
    val fileUploadClient: HttpRequestModule by lazy { HttpClient(stackUrl, executor, logger, isDebug) }
    val gzipClient: HttpRequestModule by lazy {
        // The clients differ only in their ClientFeature set and share the URL, timeout, executor,
        // logger and app cache directory. ServiceLocator3 must already hold the app context when
        // one is first used.
        ApiClient(stackUrl, ServiceLocator3.appContext.cacheDir.absolutePath, requestTimeout, executor, logger, isDebug, ClientFeature.COMMON, ClientFeature.AUTH, ClientFeature.GZIP)
    }

    val jsonClient: HttpRequestModule by lazy {
        ApiClient(stackUrl, ServiceLocator3.appContext.cacheDir.absolutePath, requestTimeout, executor, logger, isDebug, ClientFeature.COMMON, ClientFeature.JSON, ClientFeature.AUTH, ClientFeature.NO_AUTH)
    }

    val refreshTokenClient: HttpRequestModule by lazy {
        ApiClient(stackUrl, ServiceLocator3.appContext.cacheDir.absolutePath, requestTimeout, executor, logger, isDebug, ClientFeature.COMMON, ClientFeature.JSON, ClientFeature.REFRESH_TKN, ClientFeature.NO_AUTH)
    }

    val noAuthClient: HttpRequestModule by lazy {
        ApiClient(stackUrl, ServiceLocator3.appContext.cacheDir.absolutePath, requestTimeout, executor, logger, isDebug, ClientFeature.COMMON, ClientFeature.JSON)
    }

    val planeClient: HttpRequestModule by lazy {
        ApiClient(stackUrl, ServiceLocator3.appContext.cacheDir.absolutePath, requestTimeout, executor, logger, isDebug)
    }


    /**
     * [unnamed.NetworkManager.createRequest] method implementation
     *
     * @param type of request client
     * @return [HttpRequestModule] object instance
     */
    override fun createRequest(type: CompressionType): HttpRequestModule {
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
