package unnamed

/**
 * A function taking three parameters and returning [R].
 */
interface ResultFunction3<in P1, in P2, in P3, out R> : TypedMarker<R>
