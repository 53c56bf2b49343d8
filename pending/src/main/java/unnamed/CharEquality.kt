/*
 * Compares two characters for equality, optionally ignoring case, by checking exact match first
 * and then comparing both upper-case and lower-case forms.
 */
package unnamed

open class CharEquality : CharacterUtils() {
    companion object {
        @JvmStatic
        fun charEquals(thisChar: Char, other: Char, ignoreCase: Boolean): Boolean {
            if (thisChar == other) {
                return true
            } else if (!ignoreCase) {
                return false
            } else {
                val upperThis = Character.toUpperCase(thisChar)
                val upperOther = Character.toUpperCase(other)
                return if (upperThis != upperOther) {
                    // Lower-casing the upper-cased forms also matches characters whose upper cases
                    // differ but whose lower cases agree.
                    Character.toLowerCase(upperThis) == Character.toLowerCase(upperOther)
                } else {
                    true
                }
            }
        }
    }
}
