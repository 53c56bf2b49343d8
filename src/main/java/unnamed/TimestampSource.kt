/*
 * Declares three millisecond readings: epoch time, elapsed time and a duration.
 */
package unnamed

interface TimestampSource {
    val epochMillis: Long

    val elapsedMillis: Long

    val durationMillis: Long
}
