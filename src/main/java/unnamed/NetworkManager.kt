package unnamed

/**
 * Hands out the request client for a kind of call; ApiClientFactory is the implementation.
 */
interface NetworkManager {
    fun createRequest(type: CompressionType): HttpRequestModule
}
