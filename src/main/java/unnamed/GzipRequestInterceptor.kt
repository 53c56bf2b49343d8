/*
 * OkHttp interceptor that gzip-compresses every request with a body and passes bodyless requests
 * through unchanged. The body is first wrapped in a streaming gzip body. That stream is then
 * written once into an in-memory buffer, so the request that goes out carries the compressed bytes
 * with an exact length.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.GzipSink
import okio.Okio

class GzipRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        if (originalRequest.body() == null) {
            return chain.proceed(originalRequest)
        }

        val compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .header("Content-Type", "application/x-gzip")
                .method(originalRequest.method(), gzipRequestBody(chunkedRequestBody(originalRequest.body())))
                .build()

        return chain.proceed(compressedRequest)
    }

    private fun chunkedRequestBody(requestBody: RequestBody?): RequestBody {
        return GzipStreamBody(requestBody)
    }

    private class GzipStreamBody(private val body: RequestBody?) : RequestBody() {

        override fun contentLength(): Long {
            // The value -1 marks the length as unknown, since the compressed size exists only
            // after writing.
            return -1
        }

        override fun contentType(): MediaType? {
            return body?.contentType()
        }

        override fun writeTo(sink: BufferedSink) {

            val gzipSink = Okio.buffer(GzipSink(sink))

            if (body != null) {
                body.writeTo(gzipSink)
            }

            // Closing the gzip sink writes the gzip trailer, and without it the compressed stream
            // would be incomplete.
            gzipSink.close()
        }
    }

    private fun gzipRequestBody(requestBody: RequestBody?): RequestBody {
        val requestSize = Buffer()
        // The whole body is compressed into memory here, during interception, so its size is known
        // before sending.
        requestBody!!.writeTo(requestSize)
        return GzipRequestBody(requestBody, requestSize)
    }

    private class GzipRequestBody(
        private val body: RequestBody,
        private val buffer: Buffer
    ) : RequestBody() {

        override fun contentType(): MediaType? {
            return body.contentType()
        }

        override fun contentLength(): Long {
            // Reports the exact compressed byte count, so the request can be sent with a fixed
            // length instead of chunked.
            return buffer.size()
        }

        override fun writeTo(sink: BufferedSink) {
            // snapshot leaves the buffer intact, so the body can be written more than once.
            sink.write(buffer.snapshot())
        }
    }
}
