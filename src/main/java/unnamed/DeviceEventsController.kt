package unnamed

/**
 * Receives the device events of a trip from the device state source (the trackers), stores them in
 * the trip's data and hands each event to the listeners registered for its type ("screen_state",
 * "bluetooth", ...). At the trip's end, setStopCallback asks the source to finish its trackers'
 * work and reports back once they are done.
 */
class DeviceEventsController(
    private val provider: DeviceStateSource,
    private val dataSource: EventSink2
) : ItemsListener {

    fun interface EventListener {
        fun onEvent(event: BaseReport)
    }

    fun interface StopCallback {
        fun onStopped()
    }

    private val listeners = HashMap<String, MutableList<EventListener>>()

    init {
        provider.setItemsListener(this)
    }

    fun addListener(type: String, listener: EventListener) {
        synchronized(listeners) {
            listeners.getOrPut(type) { ArrayList() }.add(listener)
        }
    }

    override fun onItemsChanged(list: List<BaseReport>) {
        if (list.isEmpty()) return
        dataSource.addDeviceEvents(list.toMutableList())
        for (event in list) {
            val forType = synchronized(listeners) { listeners[event.type]?.toList() } ?: continue
            for (listener in forType) {
                listener.onEvent(event)
            }
        }
    }

    fun setStopCallback(callback: StopCallback) {
        provider.endTrip(object : DeviceStateSource.Callback {
            override fun onFinished() {
                callback.onStopped()
            }
        })
    }
}
