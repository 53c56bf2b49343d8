/*
 * Reports an action by type and field, with an optional failure callback.
 */
package unnamed

interface ResultCallback5 {

    interface ErrorCallback {
        fun onFailure(statusCode: Int, message: String?)
    }

    fun onActionResult(
        type: String, field: String,
        callback: ErrorCallback?
    )
}
