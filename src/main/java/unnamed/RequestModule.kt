/*
 * Supplies an HttpRequestModule for a given RequestType.
 */
package unnamed

interface RequestModule {

    fun createRequest(type: RequestType): HttpRequestModule

    enum class RequestType {
        FILE_UPLOAD, JSON, GZIP, JSON_REFRESH_TKN, JSON_NO_AUTH, PLANE
    }

}
