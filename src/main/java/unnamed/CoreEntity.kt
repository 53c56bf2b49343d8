/*
 * Immutable value pairing an id with a minimum and maximum frequency.
 */
package unnamed

data class CoreEntity (
    val id: Int,
    val minFrequency: Int,
    val maxFrequency: Int
)
