package unnamed

/**
 * Returns the [CoroutineSingletons.COROUTINE_SUSPENDED] marker.
 */
internal fun coroutineSuspended(): Any = CoroutineSingletons.COROUTINE_SUSPENDED
