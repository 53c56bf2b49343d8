/*
 * Marker interface for a function type with eight contravariant parameters and result R.
 */
package unnamed

interface EightArgFunction<in P1, in P2, in P3, in P4, in P5, in P6, in P7, in P8, out R> : TypedMarker<R>
