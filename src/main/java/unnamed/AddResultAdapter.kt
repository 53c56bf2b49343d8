/*
 * Forwards the result's code, message and ConnectionList-cast data to the optional add callback.
 */
package unnamed

class AddResultAdapter(private val callback: CarConnectionApiImpl.AddCallback?) :
  ResultCallback3 {

  override fun onResult(result: ApiResult) {
    callback?.onResponse(result.code, result.message, result.data as ConnectionList? )
  }
}
