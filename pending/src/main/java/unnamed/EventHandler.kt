package unnamed

/**
 * Receives crash events. The reply goes through responseListener.
 */
interface EventHandler {
    fun onEvent(event: CrashEvent, responseListener: CrashUpdateCallback)
}
