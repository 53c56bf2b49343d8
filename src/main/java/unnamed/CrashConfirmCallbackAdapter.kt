/*
 * Relays each ApiResult's code and message to the wrapped ConfirmCallback, and does nothing when
 * that callback is null.
 */
package unnamed

internal class CrashConfirmCallbackAdapter(private val callback: CrashConfirmer.ConfirmCallback?) : ResultCallback3 {

    override fun onResult(result: ApiResult) {
        if (result.data != null && callback != null) {
            callback.onResult(result.code, result.message)
        } else {
            callback?.onResult(result.code, result.message)
        }
    }

}
