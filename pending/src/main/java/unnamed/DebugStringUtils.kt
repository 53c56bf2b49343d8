/*
 * Helpers that build debug labels from class names and identity hashes.
 */
package unnamed

internal fun Any.classSimpleName(): String = this::class.java.simpleName
internal fun Any.hexAddress(): String = Integer.toHexString(System.identityHashCode(this))

internal fun Resumable<*>.toStringSafe(): String {
    if (this is DirectStringable) return toString()
    // If toString throws, the fully qualified class name replaces it.
    return runCatching { "$this@${hexAddress()}" }.getOrElse { "${this::class.java.name}@${hexAddress()}" }
}
