package unnamed

/**
 * Fetches a list of items from the server; clear drops anything cached for it, so the next fetch
 * goes to the server.
 */
interface RemoteApi<T> {
    fun fetchData(): Result<T>

    fun clear()

    class Result<T>(val isSuccessful: Boolean, val data: List<T>?)
}
