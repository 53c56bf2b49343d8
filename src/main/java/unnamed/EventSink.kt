package unnamed

/**
 * Receives the device events (screen, charging, connectivity, Bluetooth, Wi-Fi, activity) the
 * trip trackers produce.
 */
interface EventSink {
    fun onStateChanged(state: List<BaseReport>)
}
