/*
 * Two-argument callable type, invoked with call syntax, typed by result.
 */
package unnamed

interface Function2<P1, P2, out R : Any?> : TypedMarker<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
