package unnamed

/** Result of syncing the car connections with the server. */
interface SyncCallback {
    fun onUpdateCompleted(updateSucceeded: Boolean)
}
