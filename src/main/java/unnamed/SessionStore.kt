package unnamed

/**
 * The countries a phone number can be registered in, for the international sign-in screen.
 */
interface SessionStore {

    /**
     * One country: ISO region code, display name and international dialling code (without "+").
     */
    data class CountryItem(val isoCode: String, val name: String, val dialCode: Int) {
        /** "+" and the dialling code, as shown in front of the number. */
        val prefix: String
            get() = "+$dialCode"

        override fun toString(): String = "$name ($prefix)"
    }

    fun getCountries(): List<CountryItem>

    /** Index in [getCountries] of the device's own country, or 0. */
    fun getDefaultIndex(): Int
}
