/*
 * Declares the steps of one HTTP exchange: writing request headers and body, flushing and
 * finishing the request, reading response headers, body and trailers, and cancelling.
 */
package unnamed

/** Encodes HTTP requests and decodes HTTP responses.  */
interface HttpExchangeCodec {
    fun writeRequestHeaders(request: ApiRequest)

    fun createRequestBody(request: ApiRequest, contentLength: Long): ur2

    fun flushRequest()

    fun finishRequest()

    fun readResponseHeaders(expectContinue: Boolean): ApiHttpResponse.Builder?

    fun reportedContentLength(response: ApiHttpResponse): Long

    fun openResponseBody(response: ApiHttpResponse): StreamSource

    fun trailers(): sa2

    fun cancel()
}
