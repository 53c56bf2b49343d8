/*
 * Converts between strings and their UTF-8 bytes, in both directions.
 */
package unnamed

public fun String.asUtf8ToByteArray(): ByteArray {
    return toByteArray(Charsets.UTF_8)
}

public fun ByteArray.toUtf8String(): String {
    return String(this, Charsets.UTF_8)
}
