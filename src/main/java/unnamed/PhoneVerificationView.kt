package unnamed

import androidx.fragment.app.FragmentActivity

/**
 * The phone sign-in screen as its presenter sees it.
 */
interface PhoneVerificationView {
    /** Digits typed so far, without the mask. */
    val phoneNumber: String?
    fun getActivity(): FragmentActivity?
    fun setNextEnabled(enable: Boolean)
    fun clearError()
    /** Shows the sign-in error; an empty reason means no account for the number. */
    fun showError(reason: String)
    fun showNetworkError()
    fun showNoInternetError()
    fun showProgress()
    fun hideProgress()
}
