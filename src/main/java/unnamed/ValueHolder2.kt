/*
 * Read-only holder of a non-null value and a hasValue flag.
 */
package unnamed

interface ValueHolder2<T : Any> {
    val value: T
    val hasValue: Boolean
}
