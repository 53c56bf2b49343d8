/*
 * Generic interface extending BaseMarker that adds no members of its own.
 */
package unnamed

interface TypedMarker2<T> : BaseMarker
