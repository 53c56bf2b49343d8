package unnamed

/**
 * Start, pause, resume and stop hooks for a trip. No ordering between them is enforced here.
 */
interface TripLifecycleControl {
	fun stop()
	fun start()
	fun pause()
	fun resume()
}
