/*
 * Wraps a Reference2 target; toString renders it as Removed[target].
 */
package unnamed

class Removed(val target: Reference2) {
    override fun toString(): String {
        return "Removed[$target]"
    }
}
