package unnamed

/**
 * Adds no members; the ValueAwaitable contract applies unchanged.
 */
interface DeferredValue<T> : ValueAwaitable<T>
