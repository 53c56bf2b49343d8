/*
 * Uploads crash data as a gzip PUT to a caller-given URL, with the crash id in a metadata header.
 * This class's parseResponse maps the HTTP status to a Boolean, and the private handler passes
 * that result to the callback with the status code and message.
 */
package unnamed

/**
 * Handles crash raw data upload.
 */
class CrashUploader(private val requestModule: HttpRequestModule) : CrashDataApi, ResponseParser {

    override fun uploadCrashData(url: String, crashID: String, crashData: String, callback: CrashUploadCallback?) {
        val headers = HashMap<String, String>().apply {
            put("x-amz-meta-crash_id", crashID)
        }

        requestModule.performGZipPUTwithUrl(
            url,
            headers,
            crashData,
            "CrashRawDataApi",
            this@CrashUploader,
            CrashUploadResponseHandler(callback)
        )
    }

    /**
     * Only status 200 gives true; a 204 gives false and the body is never read.
     */
    override fun parseResponse(code: Int, response: String?): Any {
        return code == 200
    }

    private class CrashUploadResponseHandler(private val callback: CrashUploadCallback?) : ResultCallback3 {
        override fun onResult(result: ApiResult) {
            val value = result.data
            // Missing data is reported as a failure with the original code and message; a null
            // callback gets nothing.
            if (value != null && callback != null) {
                callback.onResult(value as Boolean, result.code, result.message)
            } else {
                callback?.onResult(false, result.code, result.message)
            }
        }
    }

    /** Callback interface for crash upload result. */
    fun interface CrashUploadCallback {
        fun onResult(success: Boolean, statusCode: Int, errorMessage: String?)
    }

    companion object
}
