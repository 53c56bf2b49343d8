/*
 * Declares the iterator operator, so implementers can be used directly in Kotlin for loops.
 */
package unnamed

interface IteratorSource<T> {
    operator fun iterator(): Iterator<T>
}
