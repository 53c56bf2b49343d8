/*
 * Exposes the claims phone number and claims URL from the app config as observable values. Each
 * load call reads the current config and pushes one value, so observers see nothing until that
 * call has run.
 */
package unnamed

import android.view.View

import androidx.lifecycle.LiveData

import com.google.i18n.phonenumbers.PhoneNumberUtil

class ContactInfoViewModel : DisposableController() {

    private val phoneNumber = LiveValue<String>()
    private val accountInfo = LiveValue<String>()

    fun getPhoneNumber(): LiveData<String> = phoneNumber

    fun getAccountInfo(): LiveData<String> = accountInfo

    fun loadPhoneNumber(v: View) {

        var phoneNumber: String? = AppContainer.getInstance().getConfigRepository()
            .getConfig().uiComponents.claimsCard
            .claimsPhoneNum
        phoneNumber = DeepLinkHandler.formatPhone(
            phoneNumber,
            PhoneNumberUtil.PhoneNumberFormat.NATIONAL
        )
        // A null from formatPhone is published as an empty string, because the live value holds
        // only non-null strings.
        this.phoneNumber.update(phoneNumber ?: "")
    }

    fun loadAccountInfo(v: View) {
        accountInfo.update(
            AppContainer.getInstance().getConfigRepository()
                .getConfig().uiComponents.claimsCard
                .claimsUrl
        )
    }
}
