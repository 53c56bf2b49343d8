package unnamed

/**
 * What an ApiClient adds to each request: COMMON the app headers, JSON the JSON content headers,
 * AUTH the session token (with refresh on 401 and sign-out on 403), NO_AUTH the stored
 * authorization or "none", REFRESH_TKN the refresh token, GZIP a gzipped body.
 */
enum class ClientFeature {
    COMMON, JSON, AUTH, NO_AUTH, REFRESH_TKN, GZIP
}
