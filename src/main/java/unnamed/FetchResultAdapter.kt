/*
 * Hands only the result's data, cast to ConnectionList, to the optional callback.
 */
package unnamed

class FetchResultAdapter(
  private val callback: CarConnectionApiImpl.FetchCallback?
) : ResultCallback3 {

  override fun onResult(result: ApiResult) {
    callback?.onResponse(result.data as ConnectionList? )
  }
}
