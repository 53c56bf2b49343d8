/*
 * Holds a symbol string and prints it wrapped in angle brackets.
 */
package unnamed

class TaggedSymbol(val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
