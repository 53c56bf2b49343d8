/*
 * Generic over four input types and a result, adding no members beyond TypedMarker.
 */
package unnamed

interface QuadFunction<T1 : Any?, T2 : Any?, T3 : Any?, T4 : Any?, R : Any?> : TypedMarker<R?>
