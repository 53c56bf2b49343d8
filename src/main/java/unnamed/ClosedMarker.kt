/*
 * Declares one top-level CLOSED value, a TaggedSymbol tagged "CLOSED".
 */
package unnamed

val CLOSED = TaggedSymbol("CLOSED")
