package unnamed

/**
 * start and stop begin and end tracking; onTripStart and onTripEnd report the trip's start and end.
 * No ordering between them is enforced here.
 */
interface TripLifecycleControl {
	fun onTripEnd()
	fun stop()
	fun onTripStart()
	fun start()
}
