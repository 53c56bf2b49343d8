/*
 * Sends REST calls through a shared OkHttp client and reports results as ApiResult objects.
 * Request objects come from HttpRequests helpers, with baseUrl prefixed to relative paths; the
 * perform methods hand the result to a callback, either on the calling thread or through the
 * executor, while the execute methods block and return it. Every path ends in executeRequest,
 * which runs the call, reads the body, lets the parser build data, logs the exchange and closes
 * the response. The client field must be assigned before requests can reach the network.
 */
package unnamed

import android.text.TextUtils
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import org.json.JSONException
import org.json.JSONObject
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

open class HttpRequestManager(
    domainUrl: String,
    executor: RequestExecutor,
    isDebug: Boolean,
    logger: Logger3?,
) : HttpRequestModule {
    /**
     * Prepended to path in most methods; performGZipPUTwithUrl and executeStreamUpload take a full
     * URL instead.
     */
    private val baseUrl: String = domainUrl

    private val debugMode: Boolean = isDebug

    private val executor: RequestExecutor = executor

    private val logger = logger

    /**
     * While null, executeRequest makes no call and getRequestTags returns an empty set.
     */
    var client: OkHttpClient? = null

    /**
     * Gathers the tags of both running and queued calls; a tag shared by several calls appears
     * once.
     */
    override fun getRequestTags(): HashSet<String?> {
        val activeSources: MutableList<Call> = ArrayList<Call>()
        var tags = HashSet<String?>()
        val client = this.client
        if (client != null) {
            activeSources.addAll(client.dispatcher().runningCalls())
            activeSources.addAll(client.dispatcher().queuedCalls())
            for (source in activeSources) {
                tags.add(source.request().tag() as String?)
            }
        }
        return tags
    }

    override fun performGZipPOST(
        path: String, headersMap: Map<String, String>,
        body: String, requestTag: String, parser: ResponseParser?, caller: ResultCallback3?, async: Boolean,
    ) {
        // The body is kept alongside the request only so it can be logged.
        val requestBuilder = HttpRequests.gzipJsonRequest(baseUrl + path, headersMap, body, requestTag)
        val requestBody = body

        dispatchRequest(requestBuilder, requestBody, parser, caller, async)
    }

    override fun performGZipPUTwithUrl(
        url: String, headersMap: Map<String, String>,
        body: String, requestTag: String, parser: ResponseParser?, caller: ResultCallback3?, async: Boolean,
    ) {
        // The url is used as given, without baseUrl.
        val requestBuilder = HttpRequests.gzipBodyRequest(url, headersMap, body, requestTag)
        val requestBody = body

        dispatchRequest(requestBuilder, requestBody, parser, caller, async)
    }

    override fun performPOST(
        path: String, parameters: Map<String, String>,
        postData: String?, requestTag: String, parser: ResponseParser?,
        caller: ResultCallback3?, async: Boolean,
    ) {
        val requestBuilder = HttpRequests.jsonPostRequest(baseUrl + path, parameters, postData, requestTag)
        val requestBody = postData

        dispatchRequest(requestBuilder, requestBody, parser, caller, async)
    }

    override fun executeGet(
        path: String,
        parameters: Map<String, String>,
        requestTag: String,
        internalCallback: ResponseParser?,
    ): ApiResult {
        val requestBuilder = HttpRequests.getWithParams(baseUrl + path, parameters, requestTag)
        // GET has no body, so the log gets null.
        val requestBody: String? = null

        return executeRequest(requestBuilder, requestBody, internalCallback)
    }

    override fun executeDelete(
        path: String,
        headersMap: Map<String, String>,
        requestTag: String,
        internalCallback: ResponseParser?,
    ): ApiResult {
        // The DELETE request is built here rather than through HttpRequests.factory. Headers are
        // added only when the map is non-empty.
        val requestBuilder: Request.Builder = Request.Builder()
        // The tag is set here too, so getRequestTags can see this call.
        requestBuilder.url(baseUrl + path).delete().tag(requestTag)

        if (headersMap.isNotEmpty()) {
            for (header in headersMap.keys) {
                // Each header is added once per key; values are converted with toString.
                requestBuilder.addHeader(header, headersMap[header].toString())
            }
        }

        val request: Request = requestBuilder.build()
        val requestBody: String? = null

        return executeRequest(request, requestBody, internalCallback)
    }

    override fun executeStreamUpload(
        url: String, `is`: InputStream?, headersMap: Map<String, String>,
        length: Long, requestTag: String, internalCallback: ResponseParser?,
    ): ApiResult {
        // The length is passed along with the stream when the request is built.
        val requestBuilder = HttpRequests.streamUploadRequest(url, `is`, headersMap, length, requestTag)
        val requestBody: String? = null

        return executeRequest(requestBuilder, requestBody, internalCallback)
    }

    override fun executePost(
        path: String, parameters: Map<String, String>,
        body: String?, requestTag: String, internalCallback: ResponseParser?,
    ): ApiResult {
        val request = HttpRequests.jsonPostRequest(baseUrl + path, parameters, body, requestTag)
        val requestBody = body

        return executeRequest(request, requestBody, internalCallback)
    }

    @Throws(IOException::class)
    override fun deleteCachedFile(filepath: String?) {
        // Does nothing when the client, the path or the client's cache is missing.
        val client = this.client
        if (client != null && filepath != null) {
            val store: okhttp3.Cache? = client.cache()
            if (store != null) {
                val cachedIterator: MutableIterator<String> = store.urls()
                // Removing through the cache's URL iterator evicts that entry; only exact string
                // matches are removed.
                while (cachedIterator.hasNext()) {
                    val entry = cachedIterator.next()
                    if (entry == filepath) {
                        cachedIterator.remove()
                    }
                }
            }
        }
    }

    override fun executePut(
        path: String, parameters: Map<String, String>,
        body: String?, requestTag: String, internalCallback: ResponseParser?,
    ): ApiResult {
        val request = HttpRequests.jsonPutRequest(baseUrl + path, parameters, body, requestTag)
        val requestBody: String? = body

        return executeRequest(request, requestBody, internalCallback)
    }

    override fun performPUT(
        path: String, parameters: Map<String, String>,
        postData: String?, requestTag: String, parser: ResponseParser?,
        caller: ResultCallback3?, async: Boolean,
    ) {
        val requestBuilder = HttpRequests.jsonPutRequest(baseUrl + path, parameters, postData, requestTag)
        val requestBody: String? = postData

        dispatchRequest(requestBuilder, requestBody, parser, caller, async)
    }

    override fun performGET(
        path: String, parameters: Map<String, String>,
        requestTag: String, parser: ResponseParser?, caller: ResultCallback3?, async: Boolean,
    ) {
        val requestBuilder = HttpRequests.getWithParams(baseUrl + path, parameters, requestTag)
        val requestBody: String? = null

        dispatchRequest(requestBuilder, requestBody, parser, caller, async)
    }

    override fun executeFileUpload(
        path: String, file: File, headersMap: Map<String, String>,
        requestTag: String, internalCallback: ResponseParser?,
    ): ApiResult {
        val requestBuilder = HttpRequests.imageUploadRequest(baseUrl + path, file, headersMap, requestTag)
        val requestBody: String? = null

        return executeRequest(requestBuilder, requestBody, internalCallback)
    }

    private fun dispatchRequest(
        requestBuilder: Request, requestBody: String?,
        parser: ResponseParser?, caller: ResultCallback3?, async: Boolean,
    ) {
        // The executor runs doWork before onComplete, which is why the lateinit res is set by the
        // time the callback reads it.
        if (async) {
            executor.executeWork(object : AsyncTask {
                lateinit var res: ApiResult

                override fun doWork() {
                    res = executeRequestStatic(this@HttpRequestManager, requestBuilder, requestBody, parser)
                }

                override fun onComplete() {
                    if (caller != null) {
                        caller.onResult(res)
                    }
                }
            })
        } else {
            // Blocks the calling thread, so this branch must not run on the main thread.
            val resp = executeRequest(requestBuilder, requestBody, parser)
            if (caller != null) {
                caller.onResult(resp)
            }
        }
    }

    private fun executeRequest(
        request: Request, requestBody: String?,
        parser: ResponseParser?,
    ): ApiResult {
        // Always returns a result object; failures show up as code 0 and the exception message
        // rather than as a thrown error.
        var resp: Response? = null

        var errorStream: BufferedInputStream? = null
        var errorResponse: String? = null
        val result: ApiResult = ApiResult()
        try {
            val client = this.client
            if (null != client) {
                // Runs the call synchronously through Firebase Performance's OkHttp wrapper.
                resp = FirebasePerfOkHttpClient.execute(client.newCall(request))
                val responseBody = resp?.body()
                var msg: String? = null

                if (resp == null || responseBody == null) {
                    logger?.logEvent("type:[" + request.tag() + "], er:invalid response")
                } else {
                    msg = resp.message()

                    val inputStream = responseBody.byteStream()
                    errorStream = BufferedInputStream(inputStream)

                    try {
                        // The whole body is read into errorResponse for every status, not only for
                        // errors.
                        errorResponse = RequestLogger.readStream(errorStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Rethrown so the outer catch turns it into a code-0 result.
                        throw e
                    }
                }

                // 0 stands for no response.
                result.code = resp?.code() ?: 0
                // With no response, msg stays null and the message becomes the text "null".
                result.message = msg.toString()

                try {
                    // A JSONException from the parser is swallowed, leaving data as it was while
                    // code and message stay set.
                    result.data = parser?.parseResponse(resp?.code() ?: 0, errorResponse)
                } catch (e: JSONException) {
                }
            }
        } catch (e: Exception) {
            // Any failure, including a network exception or a rethrown read error, resets data and
            // reports code 0.
            result.code = 0
            result.data = null
            result.message = e.message.toString()
        } finally {
            // log against the request the response belongs to, if any.
            val r = resp?.request() ?: request
            // Runs on success and on failure alike, so every attempt is logged even when no
            // response exists.
            logResponse(r, requestBody, result.data?.toString(), errorResponse, resp?.code() ?: 0, isServerError(resp), debugMode)

            // close error stream.
            try {
                // The response is closed after the stream, in the finally block, so the connection
                // is released on every path.
                errorStream?.close()
            } catch (ignore: IOException) {
            }
            // close response.
            resp?.close()
        }

        return result
    }

    /**
     * Codes 200 through 304 go to logFlag with the server-error flag; anything else, e.g. 404 or
     * 0, goes to logScreen.
     */
    fun logResponse(
        request: Request, requestBody: String?, data: String?, responseBody: String?,
        code: Int, serverError: Boolean, debug: Boolean,
    ) {
        val f = RequestLogger.buildLogEntry(request, requestBody, data, responseBody, code, serverError, debug)

        if (code >= 200 && code <= 304) {
            logger?.logFlag(f, serverError)
        } else {
            logger?.logScreen(f)
        }

        // A null body logs a plain failure, an empty body logs nothing, and a body that is not
        // JSON logs a parse failure.
        if (responseBody != null) {
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    val err = JSONObject(responseBody)
                    val hint = err.optString("debug_hint")
                    val mssg = err.optString("message")
                    // This check runs for every status, so a successful body carrying a message
                    // field is also logged as srv failed.
                    if (!TextUtils.isEmpty(hint) || !TextUtils.isEmpty(mssg)) {
                        val err2 = "srv failed, type:[" + request.tag() + "], hint:" + hint + ", mssg:" + mssg
                        logger?.logEvent(err2)
                    }
                } catch (e: JSONException) {
                    logger?.logEvent("srv failed, type:[" + request.tag() + "]: json parse failed")
                }
            }
        } else {
            logger?.logEvent("srv failed, type:[" + request.tag() + "]")
        }
    }

    private fun isServerError(resp: Response?): Boolean {
        // True only when the response came over the network and not from the cache; a conditional
        // cache hit has both and so yields false.
        return resp != null && resp.networkResponse() != null && resp.cacheResponse() == null
    }

    companion object {
        /**
         * Forwards to executeRequest so the anonymous async task can call it through the manager
         * it was given.
         */
        private fun executeRequestStatic(
            manager: HttpRequestManager,
            request: Request,
            requestBody: String?,
            parser: ResponseParser?,
        ): ApiResult {
            return manager.executeRequest(request, requestBody, parser)
        }
    }
}
