package unnamed

/**
 * Presenter of the international sign-in screen: the phone presenter plus the country choice.
 */
interface InternationalMobilePhonePresenter : MvpPresenter2<PhoneVerificationView> {
    fun onCountrySelected(position: Int)
}
