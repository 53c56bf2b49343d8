/*
 * Helpers that tell a segment value apart from the shared closed marker, comparing by identity and
 * casting otherwise.
 */
package unnamed

object SegmentUtils {

  internal fun <S : unnamed.Segment<S>> wrap(value: Any?): Any? =
    value

  @Suppress("UNCHECKED_CAST")
  internal fun toSegment(value: Any): unnamed.Segment<*> =
    if (value === ClosedMarker.getClosedState()) error("Does not contain segment") else value as unnamed.Segment<*>

  internal fun isClosed(value: Any) = value === ClosedMarker.getClosedState()

}
