/*
 * Converts parsed data of type P1 into a result of type R, which is also the TypedMarker type.
 */
package unnamed

interface ResultMapper<P1, R> : TypedMarker<R> {
    fun map(parsedData: P1): R
}
