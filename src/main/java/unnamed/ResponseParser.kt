package unnamed

import org.json.JSONException

/**
 * A [ResponseParser] turns a request's status code and response body into a result.
 */
interface ResponseParser {
    /**
     * Implementations may throw JSONException when the body is not valid JSON.
     */
    @Throws(JSONException::class)
    fun parseResponse(code: Int, response: String?): Any?
}
