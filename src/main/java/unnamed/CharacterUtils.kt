package unnamed

object CharacterUtils {
    fun checkRadix(radix: Int): Int {
        // Throws IllegalArgumentException for a radix outside IntRange(2, 36). Otherwise
        // returns it for chaining.
        if (radix !in IntRange(2, 36)) {
            throw IllegalArgumentException("radix $radix was not in valid range ${ IntRange(2, 36)}")
        }
        return radix
    }

    /**
     * Returns the numeric value of the character [char] in the specified [radix].
     */
    fun digitOf(char: Char, radix: Int): Int = Character.digit(char.code, radix)

    /**
     * Also counts Unicode space characters, such as no-break space, that Character.isWhitespace
     * rejects.
     */
    fun Char.isWhitespace(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)
}
