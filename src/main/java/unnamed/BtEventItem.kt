package unnamed

/** One Bluetooth event of a trip: what happened, with which device, and when (ms). */
data class BtEventItem(
    val event: BtTripTracker.TripEvent2,
    val device: BluetoothDevice3,
    val timestamp: Long
)
