/*
 * Builds OkHttp Request objects for the app's HTTP calls: JSON POST and PUT, GET with a query
 * string, raw stream upload, gzip-labelled and gzip-compressed bodies, and multipart image upload.
 * Each factory method follows the same order. It creates the body, sets the URL and method, sets
 * the tag given by the caller plus any fixed headers, and then appends every entry of headersMap
 * with addHeader. StreamRequestBody lets a caller-supplied InputStream be piped into the request
 * when OkHttp writes it, instead of being loaded into memory first.
 */
package unnamed

import android.net.Uri
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPOutputStream

class HttpRequests {

    /**
     * Request body that copies an InputStream of a known length into the connection. A null stream
     * writes no bytes at all.
     */
    class StreamRequestBody constructor(
        private val stream: InputStream?,
        private val length: Long,
        private val tag: String
    ) : RequestBody() {
        private val debugName = "FileUploadRequestBody"

        /**
         * OkHttp uses this value as the Content-Length, so the caller's length must match the
         * number of bytes the stream yields.
         */
        override fun contentLength() = length

        override fun contentType() = MediaType.parse("application/zip")

        /**
         * Wraps the stream as an Okio source and copies all of it into the sink. Closing the
         * source afterwards also closes the caller's stream, so a body built this way can be
         * written only once.
         */
        override fun writeTo(sink: BufferedSink) {
            stream?.let { Okio.source(it) }?.let { source ->
                sink.writeAll(source)
                Util.closeQuietly(source)
            }
        }
    }

    companion object RequestFactory {
        fun jsonPostRequest(
            url: String,
            headersMap: Map<String, String>,
            body: String?,
            requestTag: String?
        ): Request {
            val mediaContentType = MediaType.parse("application/json; charset=utf-8")
            val emptyContent = RequestBody.create(mediaContentType, ByteArray(0))
            // A null body becomes an empty JSON body, so the POST always carries content with this
            // media type.
            val content = body?.let { RequestBody.create(mediaContentType, it) } ?: emptyContent

            val request = Request.Builder()
            request.url(url)
            request.post(content)
            request.tag(requestTag)
            if (headersMap.isNotEmpty()) {
                // Each value is read back through its own key, so it is never null here. addHeader
                // appends, which means a name already set keeps both values.
                headersMap.keys.forEach { key ->
                    request.addHeader(key, headersMap[key].toString())
                }
            }
            return request.build()
        }

        fun jsonPutRequest(
            url: String,
            headersMap: Map<String, String>,
            body: String?,
            requestTag: String?
        ): Request {
            val mediaContentType = MediaType.parse("application/json; charset=utf-8")
            val emptyContent = RequestBody.create(mediaContentType, ByteArray(0))
            val content = body?.let { RequestBody.create(mediaContentType, it) } ?: emptyContent

            val request = Request.Builder()
            request.url(url)
            request.put(content)
            request.tag(requestTag)
            if (headersMap.isNotEmpty()) {
                headersMap.keys.forEach { key ->
                    request.addHeader(key, headersMap[key].toString())
                }
            }

            // With no body, the PUT carries an empty payload and an explicit "Content-Length: 0"
            // header.
            if (body == null) {
                request.addHeader("Content-Length", "0")
            }

            return request.build()
        }

        fun getWithParams(
            url: String,
            parameters: Map<String, String>,
            requestTag: String?
        ): Request {
            val stringBuilder = StringBuilder(url)

            // Joins the parameters in the map's iteration order. Values pass through Uri.encode,
            // while keys are appended as given. Example: "/cars" with {q: "a b", n: "2"} gives
            // "/cars?q=a%20b&n=2". An empty map leaves the URL unchanged.
            if (parameters.isNotEmpty()) {
                stringBuilder.append("?")
                val paramKeys = parameters.keys.iterator()
                if (paramKeys.hasNext()) {
                    val firstKey = paramKeys.next()

                    stringBuilder.append(firstKey)
                    stringBuilder.append("=")
                    stringBuilder.append(Uri.encode(parameters[firstKey]))
                }

                while (paramKeys.hasNext()) {
                    val key = paramKeys.next()
                    stringBuilder.append("&")
                    stringBuilder.append(key)
                    stringBuilder.append("=")
                    stringBuilder.append(Uri.encode(parameters[key]))
                }
            }
            val request = Request.Builder()
            request.url(stringBuilder.toString())
            request.get()
            request.tag(requestTag)

            return request.build()
        }

        fun streamUploadRequest(
            url: String,
            ins: InputStream?,
            headersMap: Map<String, String>,
            length: Long,
            requestTag: String
        ): Request {
            val requestBody = StreamRequestBody(ins, length, requestTag)
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            requestBuilder.put(requestBody)
            requestBuilder.tag(requestTag)

            // Connection: close asks the server to drop the connection after this upload instead
            // of keeping it for reuse.
            requestBuilder.addHeader("Connection","close")

            if (headersMap.isNotEmpty()) {
                headersMap.keys.forEach { key ->
                    requestBuilder.addHeader(key, headersMap[key].toString())
                }
            }

            return requestBuilder.build()
        }


        fun gzipJsonRequest(
            url: String,
            headersMap: Map<String, String>,
            body: String,
            requestTag: String?
        ): Request {
            val mediaContentType = MediaType.parse("application/x-gzip")
            val content = RequestBody.create(mediaContentType, body.toByteArray(StandardCharsets.UTF_8))

            val request = Request.Builder()
            request.url(url)
            // header() replaces any earlier value of the same name. Entries from headersMap are
            // added afterwards with addHeader, so they can add to these headers.
            request.header("Content-Encoding", "gzip")
            request.header("Content-Type","application/x-gzip")
            request.header("Connection","close")

            request.post(content)
            request.tag(requestTag)
            if (headersMap.isNotEmpty()) {
                headersMap.keys.forEach { key ->
                    request.addHeader(key, headersMap[key].toString())
                }
            }
            return request.build()
        }

        fun gzipBodyRequest(
            url: String,
            headersMap: Map<String, String>,
            body: String,
            requestTag: String?
        ): Request {
            val bos = ByteArrayOutputStream()
            val gzipOs = GZIPOutputStream(bos)
            gzipOs.write(body.toByteArray(StandardCharsets.UTF_8))
            // close() must come before toByteArray(), because it writes the remaining compressed
            // data and the gzip trailer; without it the body would be truncated.
            gzipOs.close()

            val mediaContentType = MediaType.parse("application/gzip")
            val content = RequestBody.create(mediaContentType, bos.toByteArray())

            val request = Request.Builder()
            request.url(url)
            request.put(content)
            request.header("Connection","close")
            request.tag(requestTag)
            if (headersMap.isNotEmpty()) {
                headersMap.keys.forEach { key ->
                    request.addHeader(key, headersMap[key].toString())
                }
            }
            return request.build()
        }

        fun imageUploadRequest(
            url: String,
            file: File,
            headersMap: Map<String, String>,
            requestTag: String?
        ): Request {

            val formBody = MultipartBody.Builder().apply {
                setType(MultipartBody.FORM)
                // Sends one form part named "file" with the file's own name, always labelled
                // image/png. OkHttp reads the file only when the request body is written.
                addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/png"), file))
            }.build()

            val request = Request.Builder()
            request.url(url)
            request.post(formBody)
            request.tag(requestTag)
            request.addHeader("Connection","close")

            if (headersMap.isNotEmpty()) {
                headersMap.keys.forEach { key ->
                    request.addHeader(key, headersMap[key].toString())
                }
            }

            return request.build()
        }
    }
}
