/*
 * Callbacks for sensor history updates and enabled-state changes, with nested item-supplier and
 * completion interfaces.
 */
package unnamed

interface Listener {
    fun onHistoryUpdated(history: SensorHistory)
    fun onEnabledChanged(enabled: Boolean)

    interface ItemsSupplier {
        fun items(): ArrayList<Item2>
    }

    interface Callback {
        fun onDone()
    }
}
