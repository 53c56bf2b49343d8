/*
 * Forwards the result's code, message and ConnectionItem-cast data to the optional callback.
 */
package unnamed

class UpdateResultAdapter(private val callback: CarConnectionApiImpl.UpdateCallback?) :
  ResultCallback3 {

  override fun onResult(result: ApiResult) {
    callback?.onResponse(result.code, result.message, result.data as ConnectionItem?)
  }
}
