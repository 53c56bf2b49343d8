package unnamed

/**
 * setItemsListener takes the listener for device events; endTrip runs the trackers' end-of-trip
 * work and tells its Callback when that is done.
 */
interface DeviceStateSource : SessionController {

    fun endTrip(listener: Callback?)

    fun setItemsListener(listener: ItemsListener?)

    /** Told once the trackers finished their end-of-trip work. */
    interface Callback {
        fun onFinished()
    }

}
