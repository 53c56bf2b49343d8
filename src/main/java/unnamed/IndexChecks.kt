/*
 * Throws when an exclusive end index exceeds the size; a toIndex equal to size passes.
 */
package unnamed

internal object IndexChecks {
    @JvmStatic
    fun checkToIndex(
        toIndex: Int,
        size: Int,
    ) {
        if (toIndex > size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }
}
