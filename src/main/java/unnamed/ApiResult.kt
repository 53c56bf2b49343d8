package unnamed

/**
 * Outcome of one request: the HTTP code (0 when no response came), the status message, what the
 * ResponseParser made of the body, and an error text a parser may set.
 */
class ApiResult {
    var code: Int = 0
    var message: String? = null
    var data: Any? = null
    var error: String? = null
}
