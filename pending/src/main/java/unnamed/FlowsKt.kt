package unnamed

/**
 * Wraps this [Iterator] in a [Flow] whose iterator() returns it,
 * passed through [ensureFlow].
 */
public fun <T> Iterator<T>.asFlow(): Flow<T> = ensureFlow(object : Flow<T> {
  // Every call returns the same iterator, so the flow can be consumed only once.
  override fun iterator(): Iterator<T> = this@asFlow
})

/* wraps the given flow in a SafeFlow unless it already is one */
public fun <T> ensureFlow(flow: Flow<T>): Flow<T> = if (flow !is SafeFlow<*>) SafeFlow(flow) else flow
