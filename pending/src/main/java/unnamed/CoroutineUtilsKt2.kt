/*
 * Runs a suspending block as a coroutine tied to the calling thread and blocks that thread until
 * joinBlocking returns the block's result. Which event loop it drives depends on whether the
 * context supplies an interceptor.
 */
package unnamed

fun <T> runBlocking(context: CoroutineContext = EmptyContext, block: suspend ContextHolder.() -> T): T {
    val currentThread = Thread.currentThread()
    val interceptor = context[ContextInterceptor]
    val eventLoop: EventLoop?

    val finalContext =
        if (interceptor == null) {
            eventLoop = EventLoopHolder.getOrCreateEventLoop()
            newCoroutineContext(Defaults.primaryDefault, context + eventLoop)
        } else {
            val existingLoop = interceptor as? EventLoop
            // An interceptor that is itself an event loop is reused only if it should process from
            // context; otherwise the thread's current loop is used, which may be null.
            eventLoop = (if (existingLoop != null && existingLoop.shouldProcessFromContext()) existingLoop else null)
                ?: EventLoopHolder.currentEventLoopOrNull()
            newCoroutineContext(Defaults.primaryDefault, context)
        }

    val coroutine = BlockingCoroutine<T>(finalContext, currentThread, eventLoop)

    coroutine.start(StartOption.DEFAULT, coroutine, block)

    return coroutine.joinBlocking()
}
