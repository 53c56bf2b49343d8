/*
 * Returns at most the first n characters, and throws IllegalArgumentException for negative n.
 */
package unnamed

fun String.take(n: Int): String {
    if (n < 0) {
        throw IllegalArgumentException("Requested character count $n is less than zero.")
    }
    return substring(0, n.coerceAtMost(length))
}
