package unnamed

import okhttp3.HttpUrl

/**
 * GETs the path the Labeled gives (computed on each call) through the JSON client and parses the
 * body with the parser.
 */
class RemoteResource<T>(private val parser: DataSource<T>, private val path: Labeled) : RemoteApi<T> {

    override fun fetchData(): RemoteApi.Result<T> {
        val requestModule = ServiceLocator3.networkManager.createRequest(CompressionType.JSON)
        val result = requestModule.executeGet(path.getLabel(), HashMap(), LOG_TAG, object : ResponseParser {
            override fun parseResponse(code: Int, response: String?): Any? {
                return if (code == 200 && response != null) parser.parseBody(response) else null
            }
        })
        @Suppress("UNCHECKED_CAST")
        val items = result.data as List<T>?
        return RemoteApi.Result(result.code == 200 && items != null, items)
    }

    override fun clear() {
        // Drops the HTTP cache entry of this resource.
        val url = HttpUrl.parse(ServiceLocator3.domainUrl + path.getLabel()) ?: return
        ServiceLocator3.networkManager.createRequest(CompressionType.JSON).deleteCachedFile(url.toString())
    }

    companion object {
        private const val LOG_TAG = "RemoteResource"
    }
}
