/*
 * Forwards the controller's stop callback to a TripRecorder stop listener.
 */
package unnamed

internal class StopListenerAdapter(private val listener: TripRecorder.StopListener) : DeviceEventsController.StopCallback {
    override fun onStopped() {
        listener.onStop()
    }
}
