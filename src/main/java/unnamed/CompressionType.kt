package unnamed

/**
 * Which client ApiClientFactory.createRequest hands out: each differs in the features (headers,
 * auth, gzip) its OkHttp client carries.
 */
enum class CompressionType {
    FILE_UPLOAD, JSON, GZIP, JSON_REFRESH_TKN, JSON_NO_AUTH, PLANE
}
