package unnamed

import java.io.Closeable
import java.io.InputStream

/**
 * Wraps the response body source and exposes it as a raw InputStream.
 */
abstract class ResponseBody : Closeable {

    abstract val contentType: ContentType?
    abstract val contentLength: Long
    abstract val source: ByteSource

    /**
     * Each call returns a stream over the same source, not an independent copy.
     */
    fun byteStream(): InputStream = source.inputStream()

    override fun close() {
        // Errors while closing the source are not propagated.
        IntParser.closeQuietly(source)
    }

    companion object {
        /**
         * Create a ResponseBody from raw bytes
         */
        fun ByteArray.toResponseBody(contentType: ContentType? = null): ResponseBody {
            // The reported length is the array size, so 5 bytes give a contentLength of 5.
            return Buffer().write(this@toResponseBody).asResponseBody(contentType, size.toLong())
        }

        /**
         * Create a ResponseBody from a ByteSource
         */
        fun ByteSource.asResponseBody(contentType: ContentType?, contentLength: Long): ResponseBody {
            // The length is taken as given and not checked against the source.
            return SourceResponseBody(this, contentType, contentLength)
        }

        private class SourceResponseBody(
            override val source: ByteSource,
            override val contentType: ContentType?,
            override val contentLength: Long
        ) : ResponseBody()
    }
}
