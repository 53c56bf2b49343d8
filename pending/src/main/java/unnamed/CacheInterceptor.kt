/*
 * Answers a request from a cache where it can; otherwise it goes to the network and, when the
 * result may be stored, copies the body into the cache as the caller reads it. intercept asks
 * CacheStrategy which of a network request and a cached response to use. It then fails with a 504,
 * serves the cached copy, merges a 304 reply into the cached copy, or passes the network response
 * on. The cacheResponse and networkResponse attached to the returned response have their bodies
 * stripped, so only the top-level body carries data. CacheWritingSource copies bytes into the
 * cache and either finishes or aborts the entry depending on how the stream ends.
 */
package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

/**
 * An interceptor that uses a cache to satisfy requests whenever possible. This interceptor
 * implements retrieval and updating of cached responses.
 */
class CacheInterceptor(internal val cache: Cache?) : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {
        val call = chain.call()

        val cacheCandidate = cache?.get(chain.request())

        val now = System.currentTimeMillis()

        // The strategy decides from the current time, the request and the stored candidate. A null
        // networkRequest means the network must not be used, and a null cacheResponse means the
        // stored copy can be neither served nor validated.
        val strategy = CacheStrategy.Factory(now, chain.request(), cacheCandidate).compute()
        val networkRequest = strategy.networkRequest
        val cacheResponse = strategy.cacheResponse

        cache?.trackResponse(strategy)

        val eventListener = (call as? RealCall)?.eventListener ?: EventListener.NONE

        if (cacheCandidate != null && cacheResponse == null) {
            cacheCandidate.body?.closeQuietly() // The cache candidate wasn't applicable. Close it.
        }

        // If we're forbidden from using the network and the cache is insufficient, fail.
        if (networkRequest == null && cacheResponse == null) {
            // Both being null is the case the message names; the made-up 504 has
            // sentRequestAtMillis -1 because nothing was sent, and an empty body so callers can
            // still read and close it.
            val result = Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                .message("Unsatisfiable Request (only-if-cached)")
                .body(EMPTY_RESPONSE)
                .sentRequestAtMillis(-1L)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()

            eventListener.satisfactionFailure(call, result)

            return result
        }

        // If we don't need the network, we're done.
        if (networkRequest == null) {
            // cacheResponse is non-null here because the both-null case already returned; the
            // attached copy is body-less so the body has a single owner.
            val response = cacheResponse!!.newBuilder()
                .cacheResponse(stripBody(cacheResponse))
                .build()

            eventListener.cacheHit(call, response)
            return response
        }

        // A conditional hit is reported before the network call, and a plain miss only when a
        // cache is configured.
        if (cacheResponse != null) {
            eventListener.cacheConditionalHit(call, cacheResponse)
        } else if (cache != null) {
            eventListener.cacheMiss(call)
        }

        var networkResponse: Response? = null
        try {
            // networkResponse stays null if proceed throws, and the finally block uses that to
            // tell a failure from a normal return.
            networkResponse = chain.proceed(networkRequest)
        } finally {
            // If we're crashing on I/O or otherwise, don't leak the cache body.
            if (networkResponse == null && cacheCandidate != null) {
                cacheCandidate.body?.closeQuietly()
            }
        }

        // If we have a cache response too, then we're doing a conditional get.
        if (cacheResponse != null) {
            // A 304 means the stored body is still valid, so the cached response is returned with
            // merged headers and the network's timing, and the empty 304 body is closed.
            if (networkResponse != null && networkResponse.code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                val response = cacheResponse.newBuilder()
                    .headers(combineHeaders(cacheResponse.headers, networkResponse.headers))
                    .sentRequestAtMillis(networkResponse.sentRequestAtMillis)
                    .receivedResponseAtMillis(networkResponse.receivedResponseAtMillis)
                    .cacheResponse(stripBody(cacheResponse))
                    .networkResponse(stripBody(networkResponse))
                    .build()

                networkResponse.body!!.close()

                // Update the cache after combining headers.
                cache!!.trackConditionalCacheHit()
                // The stored entry is refreshed with the merged headers, so later freshness checks
                // see the new validation data.
                cache.update(cacheResponse, response)

                eventListener.cacheHit(call, response)

                return response
            } else {
                // Any status other than 304 supersedes the cached copy, so its body is released
                // and the network response is used below.
                cacheResponse.body?.closeQuietly()
            }
        }

        // networkResponse is non-null here because proceed either returned or threw out of this
        // method.
        val response = networkResponse!!.newBuilder()
            .cacheResponse(stripBody(cacheResponse))
            .networkResponse(stripBody(networkResponse))
            .build()

        if (cache != null) {
            // Only responses that have a body and pass the cacheability check for this request are
            // stored; the caller receives a response whose body writes into the cache while it is
            // read.
            if (response.promisesBody() && CacheStrategy.isCacheable(response, networkRequest)) {
                // Offer this request to the cache.
                val cacheRequest = cache.put(response)

                return writeThroughResponse(cacheRequest, response).also {
                    if (cacheResponse != null) {
                        // This will log a conditional cache miss only.
                        eventListener.cacheMiss(call)
                    }
                }
            }

            // Methods that HttpMethod marks as invalidating drop any stored entry for the request;
            // a failed write is ignored so the response still reaches the caller.
            if (HttpMethod.invalidatesCache(networkRequest.method)) {
                try {
                    cache.remove(networkRequest)
                } catch (_: IOException) {
                    // The cache cannot be written.
                }
            }
        }

        return response
    }

    private fun writeThroughResponse(cacheRequest: CacheRequest?, response: Response): Response {
        // A null CacheRequest means put declined to store the response, which then passes through
        // unchanged.
        if (cacheRequest == null) return response

        val cacheBodyUnbuffered = cacheRequest.body()

        val source: ByteSource = response.body!!.source()
        // The network source is wrapped so that every read also copies its bytes into a buffered
        // sink over the cache body.
        val cacheWritingSource = CacheWritingSource(source, cacheRequest, BufferedStreams.bufferSink(cacheBodyUnbuffered))

        // Content-Type and the content length are carried over so that the new body reports the
        // same metadata as the original.
        return response.newBuilder()
            .body(RealResponseBody(response.header("Content-Type"),
                response.body!!.contentLength(), BufferedStreams.bufferSource(cacheWritingSource)))
            .build()
    }

    companion object {

        /**
         * Combines the headers of the cached response with those of the network response.
         */
        private fun combineHeaders(
            cachedHeaders: Headers,
            networkHeaders: Headers
        ): Headers {
            // Cached headers are kept unless the network sends an end-to-end, non-content header
            // of the same name; network end-to-end, non-content headers are appended. Example:
            // cached Date and Content-Type plus network Date and Connection gives the cached
            // Content-Type and the network Date; the network Connection is dropped as hop-by-hop.
            val result = Headers.Builder()

            for (i in 0 until cachedHeaders.size) {
                val name = cachedHeaders.name(i)
                val value = cachedHeaders.value(i)
                if ("Warning".equals(name, ignoreCase = true) && value.startsWith("1")) {
                    continue  // Drop 100-level freshness warnings.
                }

                if (isContentHeader(name) || !isEndToEnd(name) || networkHeaders.get(name) == null) {
                    result.addLenient(name, value)
                }
            }

            for (i in 0 until networkHeaders.size) {
                val name = networkHeaders.name(i)

                if (!isContentHeader(name) && isEndToEnd(name)) {
                    result.addLenient(name, networkHeaders.value(i))
                }
            }

            return result.build()
        }

        private fun isContentHeader(fieldName: String): Boolean {
            return "Content-Length".equals(fieldName, ignoreCase = true) ||
                    "Content-Encoding".equals(fieldName, ignoreCase = true) ||
                    "Content-Type".equals(fieldName, ignoreCase = true)
        }

        /**
         * Returns false for the listed hop-by-hop header names, compared ignoring case, and true
         * for every other name.
         */
        private fun isEndToEnd(fieldName: String): Boolean {
            return !"Connection".equals(fieldName, ignoreCase = true) &&
                    !"Keep-Alive".equals(fieldName, ignoreCase = true) &&
                    !"Proxy-Authenticate".equals(fieldName, ignoreCase = true) &&
                    !"Proxy-Authorization".equals(fieldName, ignoreCase = true) &&
                    !"TE".equals(fieldName, ignoreCase = true) &&
                    !"Trailers".equals(fieldName, ignoreCase = true) &&
                    !"Transfer-Encoding".equals(fieldName, ignoreCase = true) &&
                    !"Upgrade".equals(fieldName, ignoreCase = true)
        }

        /**
         * Returns null for null input and the same instance when there is no body; otherwise it
         * returns a copy whose body is null.
         */
        private fun stripBody(response: Response?): Response? {
            return if (response?.body != null) response.newBuilder().body(null).build() else response
        }
    }

    /**
     * The closed flag makes sure the cache entry is either finished by closing the sink or
     * aborted, and only once.
     */
    class CacheWritingSource(
        private val source: ByteSource,
        private val cacheRequest: CacheRequest,
        private val cacheSink: BufferSink
    ) : StreamSource {
        private var closed: Boolean = false


        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesRead: Long

            try {
                // A read failure aborts the cache entry so that a partial body is not kept, then
                // rethrows.
                bytesRead = source.read(sink, byteCount)
            } catch (e: IOException) {
                if (!closed) {
                    closed = true
                    cacheRequest.abort()
                }
                throw e
            }

            // At end of stream, closing the cache sink completes the write of the full body.
            if (bytesRead == -1L) {
                if (!closed) {
                    closed = true
                    cacheSink.close()
                }
                return -1
            }

            // source.read appended bytesRead bytes to the end of sink, so they start at sink.size
            // - bytesRead; for example, a sink holding 10 bytes after a 4-byte read is copied from
            // offset 6. emitCompleteSegments pushes full segments to the cache without waiting for
            // close.
            sink.copyTo(cacheSink.buffer, sink.size - bytesRead, bytesRead)
            cacheSink.emitCompleteSegments()
            return bytesRead
        }

        override fun close() {
            // When the stream is closed before its end, the rest is discarded within 100 ms; if
            // discard does not report success, the entry is aborted because it would be
            // incomplete.
            if (!closed && !discard(100, TimeUnit.MILLISECONDS)) {
                closed = true
                cacheRequest.abort()
            }
            source.close()
        }

        override fun timeout(): Timeout {
            return source.timeout()
        }
    }
}
