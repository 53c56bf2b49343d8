package unnamed

import android.view.View

import androidx.lifecycle.LiveData

import com.google.i18n.phonenumbers.PhoneNumberUtil

class ContactInfoViewModel : DisposableController() {

    private val phoneNumber = MutableLiveValue<String>()
    private val accountInfo = MutableLiveValue<String>()

    fun getPhoneNumber(): LiveData<String> = phoneNumber

    fun getAccountInfo(): LiveData<String> = accountInfo

    /**
     * Publishes the profile phone number reformatted to national format.
     */
    fun loadPhoneNumber(v: View) {

        var phoneNumber = AppContainer.getInstance().getSession()
            .getUserState().getSettings().getProfile()
            .getPhoneNumber()
        phoneNumber = PhoneFormatter.format(
            phoneNumber,
            PhoneNumberUtil.PhoneNumberFormat.NATIONAL
        )
        this.phoneNumber.publish(phoneNumber)
    }

    /**
     * Account info is published as stored, with no formatting.
     */
    fun loadAccountInfo(v: View) {
        accountInfo.publish(
            AppContainer.getInstance().getSession()
                .getUserState().getSettings().getProfile()
                .getAccountInfo()
        )
    }
}
