package unnamed

internal class CrashConfirmCallbackAdapter(private val callback: CrashConfirmer.ConfirmCallback?) : ResultCallback3 {

    /**
     * Both branches forward the same code and response. With a null callback, the result is
     * dropped.
     */
    override fun onResult(result: ApiResult) {
        if (result.getData() != null && callback != null) {
            callback.onResult(result.getCode(), result.getResponse())
        } else {
            callback?.onResult(result.getCode(), result.getResponse())
        }
    }

}
