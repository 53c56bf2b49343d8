package unnamed

/**
 * Implementers must provide both the function-type invoke() and get().
 */
public interface ValueSource<V> : () -> V, DeferredValue<V> {
    /**
     * Returns the current value.
     */
    public fun get(): V
}
