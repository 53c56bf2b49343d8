package unnamed

/**
 * Registration takes a Callback, while removal takes an ItemsListener.
 */
interface DeviceStateSource : SessionController {

    fun registerListener(listener: Callback?)

    fun unregisterListener(listener: ItemsListener?)

}
