package unnamed

/**
 * A mutable [Extras] that starts with the entries of [initialExtras] and allows adding more.
 */
class MutableExtras(initialExtras: Extras = Empty) : Extras() {

    /**
     * Entries from initialExtras are copied in at construction; a later put with the same key
     * replaces them.
     */
    init {
        map.putAll(initialExtras.map)
    }

    /**
     * The cast is unchecked and relies on put pairing each Key<T> with a T.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun <T> get(key: Key<T>) = map[key] as T?

    /**
     * Adds the specified [value] with the specified [key].
     */
    fun <T> put(key: Key<T>, value: T) {
        map[key] = value
    }
}
