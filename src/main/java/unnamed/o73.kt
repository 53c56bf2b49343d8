@file:JvmName("o73")

package unnamed

/**
 * Pairs this value with [that], this value coming first.
 */
infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)
