package unnamed

/**
 * Offers the countries, puts the chosen country's code in front of the number and sends that
 * country with the stack lookup.
 */
class InternationalMobilePhonePresenterImpl : PhoneVerificationPresenter(), InternationalMobilePhonePresenter {

    private var phoneView: InternationalPhoneView? = null
    private val countryStore: SessionStore = ServiceRegistry.cuntryDataRepository

    override fun attachView(view: PhoneVerificationView) {
        super.attachView(view)
        val intlView = view as? InternationalPhoneView ?: return
        phoneView = intlView
        val countries = countryStore.getCountries()
        intlView.showCountries(countries)
        if (countries.isNotEmpty()) {
            val index = countryStore.getDefaultIndex()
            intlView.setSelectedCountry(index)
            onCountrySelected(index)
        }
    }

    override fun onCountrySelected(position: Int) {
        val country = countryStore.getCountries().getOrNull(position) ?: return
        countryIso = country.isoCode
        phoneView?.setCountryCode(country.prefix)
        onPhoneChanged()
    }

    /**
     * The screen's number already starts with the country code.
     */
    override fun buildFullPhoneNumber(): String = phoneView?.phoneNumber ?: ""
}
