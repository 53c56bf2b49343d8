package unnamed

/**
 * Marker interface with no members; ScreenProvider and TypedMarker2 extend it.
 */
interface BaseMarker
