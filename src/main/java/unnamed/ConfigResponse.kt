/*
 * Gson-mapped configuration payload: an enabled flag plus a state that groups identifiers into
 * three lists, not eligible, not qualified and qualified. Only the nested state defines value
 * equality, hashing and a readable toString; the outer response keeps reference equality.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class ConfigResponse {
    @SerializedName("enabled")
    var enabled: Boolean = false

    @SerializedName("state")
    var state: State2 = State2()

    /**
     * Each list defaults to empty, so a payload missing a key still yields a non-null list.
     */
    class State2(
        @SerializedName("not_eligible")
        var notElegible: ArrayList<String> = ArrayList<String>(),
        @SerializedName("not_qualif")
        var notQualify: ArrayList<String> = ArrayList<String>(),
        @SerializedName("qualif")
        var qualify: ArrayList<String> = ArrayList<String>(),
    ) {
        // Two states are equal only when all three lists hold equal elements in the same order.
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            } else if (other !is State2) {
                return false
            } else {
                val otherState: State2 = other
                return if (notElegible != otherState.notElegible) {
                    false
                } else if (notQualify != otherState.notQualify) {
                    false
                } else {
                    qualify == otherState.qualify
                }
            }
        }

        override fun hashCode(): Int {
            // Combines the same three lists that equals compares, so equal states always hash
            // alike.
            var result: Int = notElegible.hashCode()
            result = 31 * result + notQualify.hashCode()
            result = 31 * result + qualify.hashCode()
            return result
        }

        override fun toString(): String {
            return "State(notElegible=" + notElegible + ", notQualify=" + notQualify + ", qualify=" + qualify + ")"
        }
    }

}
