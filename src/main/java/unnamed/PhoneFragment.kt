package unnamed

/**
 * The default phone sign-in screen (US numbers, and Israeli ones typed with a leading 0). The
 * country sent with the stack lookup follows the number's prefix.
 */
class PhoneFragment : PhoneNumberFragment() {

    override fun createPresenter() {
        presenter = object : PhoneVerificationPresenter() {
            override fun buildFullPhoneNumber(): String {
                val number = super.buildFullPhoneNumber()
                countryIso = if (number.startsWith("+972")) "IL" else "US"
                return number
            }
        }
    }
}
