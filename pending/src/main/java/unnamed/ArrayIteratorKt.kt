package unnamed

/**
 * Returns an [Iterator] over the elements of [array].
 */
public fun <T> arrayIterator(array: Array<T>): Iterator<T> = ArrayElementIterator(array)
