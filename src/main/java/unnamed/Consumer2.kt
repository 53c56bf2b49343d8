package unnamed

/**
 * Receives one value of an event type (EventBus subscriptions).
 */
fun interface Consumer2<T> {
    fun accept(value: T)
}
