/*
 * Generic interface with seven contravariant inputs and a covariant result R.
 */
package unnamed

public interface Transform7<in P1, in P2, in P3, in P4, in P5, in P6, in P7, out R> : TypedMarker<R>
