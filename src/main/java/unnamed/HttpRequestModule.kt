/*
 * Declares the HTTP operations in two styles. The execute methods take a path, parameters or
 * headers and a ResponseParser, and return an ApiResult directly to the caller. The perform
 * methods return nothing; they take a ResultCallback3 and an enqueue flag that defaults to true.
 * Every call carries a request tag string.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.io.InputStream

interface HttpRequestModule {
    /**
     * Returns the tags as a HashSet whose elements may be null.
     */
    fun getRequestTags(): HashSet<String?>

    /**
     * The stream may be null, and its length is passed separately.
     */
    fun executeStreamUpload(url: String, ins: InputStream?, headersMap: Map<String, String>, length: Long, requestTag: String, internalCallback: ResponseParser?): ApiResult

    fun executeGet(path: String, parameters: Map<String, String>, requestTag: String, internalCallback: ResponseParser?): ApiResult

    fun executeDelete(path: String, headersMap: Map<String, String>, requestTag: String, internalCallback: ResponseParser?): ApiResult

    fun executeFileUpload(path: String, file: File, headersMap: Map<String, String>, requestTag: String, internalCallback: ResponseParser?): ApiResult

    fun executePost(path:String, parameters:Map<String, String>, body:String?, requestTag:String, internalCallback:ResponseParser?) : ApiResult


    /**
     * It is declared to throw IOException, so Java callers must catch or declare it.
     */
    @Throws(IOException::class)
    fun deleteCachedFile(fullPathToFile:String?) : Unit

    /**
     * send post request to server website
     */
    fun performPOST(url: String, parameter: Map<String, String>, postData: String?, RequestTag: String, ParserResultsComplete: ResponseParser?, resultListener: ResultCallback3?, enqueue: Boolean = true)

    /**
     * Unlike performPOST, postData here is non-null.
     */
    fun performGZipPOST(url: String, parameter: Map<String, String>, postData: String, RequestTag: String,
                        ParserResultsComplete: ResponseParser?, resultListener: ResultCallback3?, enqueue: Boolean = true)

    /**
     * It takes the same arguments as performPUT, except that postData is non-null.
     */
    fun performGZipPUTwithUrl(url: String, urlParameters: Map<String, String>, postData: String, RequestTag: String,
                              ParserResultsComplete: ResponseParser?, resultListener: ResultCallback3?, enqueue: Boolean = true)
    /**
     * send put request to server website
     */
    fun executePut(path:String, parameters:Map<String, String>, body:String?, requestTag:String, internalCallback: ResponseParser?) : ApiResult

    /**
     * send put request to server website
     */
    fun performPUT(url: String, urlParameters: Map<String, String>, postData: String?, RequestTag: String, ParserResultsComplete: ResponseParser?, resultListener: ResultCallback3?, enqueue: Boolean = true)


    /**
     * send get request to server website
     */
    fun performGET(url: String, parameters: Map<String, String>, RequestTag: String, ParserResultsComplete: ResponseParser?, resultListener: ResultCallback3?, enqueue: Boolean = true)
}
