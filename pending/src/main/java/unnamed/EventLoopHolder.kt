/*
 * Keeps one EventLoop per thread, created lazily through EventLoopFactory. getEventLoopOrNull
 * reads without creating, and after clearEventLoop the next getOrCreateEventLoop on that thread
 * builds a new loop.
 */
package unnamed

object EventLoopHolder {

    private val eventLoopLocal = ThreadLocal<EventLoop?>()

    fun getOrCreateEventLoop(): EventLoop {
        var loop = eventLoopLocal.get()
        if (loop == null) {
            loop = EventLoopFactory.createEventLoop()
            eventLoopLocal.set(loop)
        }
        return loop
    }

    fun getEventLoopOrNull(): EventLoop? = eventLoopLocal.get()

    fun clearEventLoop() {
        eventLoopLocal.set(null)
    }

    fun setEventLoop(eventLoop: EventLoop) {
        eventLoopLocal.set(eventLoop)
    }

}
