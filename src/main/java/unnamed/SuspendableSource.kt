package unnamed

import kotlinx.coroutines.Job as ContextKey

/**
 * A source whose value is obtained by suspending until it is available.
 *
 * @param T The type of the source value.
 */
interface SuspendableSource<T> : ContextKey {
	/**
	 * Suspends the caller until the value is ready, so it must be called from a coroutine.
	 */
	suspend fun awaitValue(): T
}
