package unnamed

/**
 * Creates a lazily initialized value backed by [initializer].
 */
fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)
