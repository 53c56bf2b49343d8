package unnamed

// Creates an event loop bound to the calling thread.
internal fun create(): xf0 = ThreadHolder(Thread.currentThread())
