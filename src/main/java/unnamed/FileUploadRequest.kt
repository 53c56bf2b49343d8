/*
 * Uploads a stream to the URL in its metadata through the request module, sent as application/zip
 * with the MD5 and the upload item's fields as headers; the same instance parses the reply and
 * counts it a success only on code 200.
 */
package unnamed

import java.io.InputStream

class FileUploadRequest(private val requestModule: HttpRequestModule) : ResponseParser {

    fun upload(metadata: FileMetadata, ins: InputStream, length: Long, requestItem: UploadItem): ApiResult {
        val headers = buildHeaders(metadata.md5, requestItem)
        return requestModule.executeStreamUpload(metadata.url, ins, headers, length, metadata.fileName, this)
    }

    private fun buildHeaders(md5: String, requestItem: UploadItem): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/zip"
        headers["Content-MD5"] = md5
        headers["app_type"] = SdkUtils.getApiVersion().toString()
        headers["x-amz-meta-iid"] = requestItem.iid.toString()
        headers["x-amz-meta-driver_guid"] = requestItem.guid
        headers["x-amz-meta-app_ver"] = requestItem.appVersion
        headers["x-amz-meta-app_type"] = SdkUtils.getApiVersion().toString()
        headers["x-amz-meta-trip_ts"] = requestItem.tripTs.toString()
        headers["x-amz-meta-file_type"] = requestItem.type
        return headers
    }

    /**
     * The body is ignored, so any other code, such as 201 or 204, yields false.
     */
    override fun parseResponse(responseCode: Int, response: String?): Any {
        return responseCode == 200
    }

    companion object
}
