package unnamed

/**
 * Identified by a String, it receives enabled-state changes and timestamp values.
 */
interface TimedListener : Identifiable<String> {
    fun onEnabled(enabled: Boolean)

    fun onTime(timestamp: Long)
}
