/*
 * Declares two TaggedSymbol markers and a clamped millisecond-to-nanosecond conversion; e.g. 5
 * gives 5,000,000 and negatives give 0.
 */
package unnamed

internal val REMOVED_TASK: TaggedSymbol = TaggedSymbol("REMOVED_TASK")
internal val CLOSED_EMPTY: TaggedSymbol = TaggedSymbol("CLOSED_EMPTY")
internal fun Long.millisToNanos(): Long =
    when {
        this <= 0L -> 0L
        this >= (Long.MAX_VALUE / 1_000_000L) -> Long.MAX_VALUE
        else -> this * 1_000_000L
    }
