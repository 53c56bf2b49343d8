package unnamed

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * Process-wide event bus: post hands an event to every handler subscribed to its type (or a
 * supertype), each on the executor it subscribed with.
 */
class EventBus private constructor() : EventBus2 {

    private class Subscription(val type: Class<*>, val executor: Executor, val handler: Consumer2<*>)

    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    override fun <T> subscribe(type: Class<T>, executor: Executor, handler: Consumer2<in T>) {
        subscriptions.add(Subscription(type, executor, handler))
    }

    override fun <T> unsubscribe(type: Class<T>, handler: Consumer2<in T>) {
        subscriptions.removeAll { it.type == type && it.handler === handler }
    }

    fun post(event: Any) {
        for (subscription in subscriptions) {
            if (subscription.type.isInstance(event)) {
                @Suppress("UNCHECKED_CAST")
                val handler = subscription.handler as Consumer2<Any>
                subscription.executor.execute { handler.accept(event) }
            }
        }
    }

    companion object {
        private val instance = EventBus()

        @JvmStatic
        fun getInstance(): EventBus = instance
    }
}
