package unnamed

/**
 * Creates a lazily initialized value backed by [initializer].
 */
fun <T> lazy(initializer: () -> T): ub1<T> = xx2(initializer)
