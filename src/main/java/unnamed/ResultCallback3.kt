/*
 * Single-method callback through which an ApiResult is delivered.
 */
package unnamed

interface ResultCallback3 {
    fun onResult(result: ApiResult)
}
