/*
 * Declares a six-argument function type whose result type R is passed to TypedMarker.
 */
package unnamed

public interface Function6<in P1, in P2, in P3, in P4, in P5, in P6, out R> : TypedMarker<R>
