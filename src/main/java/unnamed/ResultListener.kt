package unnamed

/**
 * Callback that receives one result string.
 */
interface ResultListener {
    fun onResult(result: String)
}
