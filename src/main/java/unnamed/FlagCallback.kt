/*
 * Single-method callback that receives a boolean flag value.
 */
package unnamed

interface FlagCallback {
    fun onFlagChanged(change: Boolean)
}
