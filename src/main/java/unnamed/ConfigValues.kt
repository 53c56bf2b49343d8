/*
 * Declares read-only integer thresholds and a radius for implementers to supply.
 */
package unnamed

interface ConfigValues {
    val speedThreshold: Int
    val distanceThreshold: Int
    val timeThreshold: Int
    val countThreshold: Int
    val radius: Int
}
