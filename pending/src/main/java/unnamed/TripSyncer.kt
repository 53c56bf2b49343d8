package unnamed

/**
 * Keeps the app's trip list in step with the trips the SDK has stored.
 */
object TripSyncer {

    /**
     * Drops what the list screens hold from an earlier visit: the trips repository reloads its
     * snapshot, and its subscribers get the fresh list.
     */
    @JvmStatic
    fun release() {
        ServiceRegistry.dataLoader.refresh()
    }
}
