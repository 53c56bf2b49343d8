package unnamed

/**
 * A data repository that ServiceRegistry can clear. clearCache drops what it holds in memory so
 * the next read goes to storage or the server (a repository that holds nothing keeps the
 * default); clear does that unless the repository clears more.
 */
interface Repository : ClearData {
    fun clearCache() {
    }

    override fun clear() {
        clearCache()
    }

    /** Called when the repository is no longer used; most have nothing to release. */
    fun onDestroy() {
    }
}
