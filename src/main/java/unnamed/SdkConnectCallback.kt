/*
 * Passes an ApiResult's code and data, cast to Int, to an optional listener, or 0 when the data is
 * null.
 */
package unnamed

class SdkConnectCallback(private val listener: SdkConnectApi.ConnectResultListener?) : ResultCallback3 {
    override fun onResult(result: ApiResult) {
        if (result.data != null) {
            listener?.onResult(result.code, result.data as Int)
        } else {
            listener?.onResult(result.code, 0)
        }
    }

}
