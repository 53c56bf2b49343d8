package unnamed

/**
 * The international sign-in screen: the phone screen plus its country picker.
 */
interface InternationalPhoneView : PhoneVerificationView {
    fun showCountries(counties: List<SessionStore.CountryItem>)
    fun setCountryCode(countryCode: String?)
    fun setSelectedCountry(i: Int)
}
