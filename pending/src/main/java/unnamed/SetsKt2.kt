/*
 * Shrinks read-only sets: an empty set becomes the shared empty set, and a one-element set becomes
 * a singleton.
 */
package unnamed

internal fun <T> emptySet(): Set<T> = EmptyReadOnlySet

internal fun <T> Set<T>.optimizeReadOnlySet() = when (size) {
    0 -> emptySet()
    1 -> setOf(iterator().next())
    else -> this
}
