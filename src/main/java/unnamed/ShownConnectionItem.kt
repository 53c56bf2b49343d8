/*
 * Pairs a uid with how many times it was shown; the count starts at 1 and can be changed.
 */
package unnamed

data class ShownConnectionItem(val uid: String, var shownCount: Int = 1)
