package unnamed

/**
 * Registration takes a Callback, while removal takes an ItemsListener.
 */
interface DeviceStateSource : SessionController {

    fun registerListener(listener: Callback?)

    fun unregisterListener(listener: ItemsListener?)

    /** Told once the trackers finished their end-of-trip work. */
    interface Callback {
        fun onFinished()
    }

}
