/*
 * Backs an invite-drivers screen. It mirrors the drivers store into LiveData and turns each user
 * tap into an analytics event plus a LiveData signal that the view observes. The store
 * subscription is made in init and passed to addDisposable, so it lives as long as the view model.
 * callSupport builds a tel: link from the configured support number, next joins the cell numbers
 * of inactive drivers, and skip and the invite listener raise boolean flags.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat

class InviteDriversViewModel(app: Application) : DisposableViewModel(app) {
    private var drivers = MutableLiveData<List<DriverData>>()
    private val phoneLink = MutableLiveData<String>()
    private val selectedEmails = MutableLiveData<String>()
    private val skipped = MutableLiveData<Boolean>()
    private val shareMessage = MutableLiveData<String>()
    private val inviteSent = MutableLiveData<Boolean>()
    private val driversRepo: LiveDriversRepository
    private val inviteListener: BindingViewHolder.ItemActionListener


    init {
        driversRepo = ServiceRegistry.driversStore
        // observeOn the main-thread scheduler is needed because LiveData.setValue must be called
        // on the main thread.
        val la = driversRepo.observeDrivers().observeOn(SchedulerProvider2.mainThread()).subscribe { drivers ->
            this.drivers.setValue(
                drivers
            )
        }
        addDisposable(la)

        // One listener shared by the list rows; each tap logs an event and sets inviteSent to
        // true.
        inviteListener = object : BindingViewHolder.ItemActionListener {
            override fun onActionClicked() {
                ServiceRegistry.analyticsService.track(
                    AnalyticsEvent.Type.user_action,
                    "invite_drivers",
                    "insurance",
                    "tap",
                    "invite_tapped"
                )
                inviteSent.setValue(true)
            }
        }
    }

    fun callSupport() {
        ServiceRegistry.analyticsService.track(
            AnalyticsEvent.Type.user_action,
            "invite_drivers",
            "feedback",
            "tap",
            "call_support_tapped"
        )
        // The !! throws if formatPhone returns null, so a missing number stops callSupport after
        // the analytics event has already been sent.
        val phoneStr: CharSequence = DeepLinkHandler.formatPhone(
            AppContainer.getInstance().configRepository.config.uiComponents.callSupportButton.supportPhoneNum,
            PhoneNumberFormat.NATIONAL
        )!!

        // Trim leading and trailing whitespace and control characters
        var str = phoneStr
        var i = 0
        var i2 = str.length - 1
        // z turns true once the first non-blank char from the left is found; after that the loop
        // moves i2 left from the end. Any char with code 32 or lower counts as blank. For example,
        // "  12 \n" ends with i = 2 and i2 = 3, which keeps "12".
        var z = false
        while (i <= i2) {
            val match = if (!z) i else i2
            val chCheck = str[match]
            val lenCheck = (chCheck.code <= 32)
            if (!z) {
                if (!lenCheck) {
                    z = true
                } else {
                    i++
                }
            } else if (!lenCheck) {
                break
            } else {
                i2--
            }
        }

        // If every char is blank, i passes i2, the subsequence is empty and the link is just
        // "tel:".
        val str2 = "tel:" + str.subSequence(i, i2 + 1).toString()
        phoneLink.setValue(str2)
    }

    operator fun next() {
        ServiceRegistry.analyticsService.track(
            AnalyticsEvent.Type.user_action,
            "invite_drivers",
            "insurance",
            "tap",
            "next_tapped"
        )
        // Joins the cellNumber of each driver whose isActive is false, with ";" after each one;
        // for example, two inactive drivers give "a;b;".
        val sb = StringBuilder()
        val list = drivers.value
        if (list != null) {
            for (driver in list) {
                if (!driver.isActive) {
                    sb.append(driver.cellNumber).append(";")
                }
            }
        }
        // Removes the trailing ";". If no driver is inactive or the list was never loaded,
        // selectedEmails is not set and observers get nothing.
        if (sb.length > 0) {
            sb.setLength(sb.length - 1)
            selectedEmails.setValue(sb.toString())
        }
    }

    fun skip() {
        ServiceRegistry.analyticsService.track(
            AnalyticsEvent.Type.user_action,
            "invite_drivers",
            "insurance",
            "tap",
            "skip_tapped"
        )
        skipped.setValue(true)
    }

    fun getDrivers(): LiveData<List<DriverData>> {
        return drivers
    }

    fun getInviteSent(): LiveData<Boolean> {
        return inviteSent
    }

    fun getInviteListener(): BindingViewHolder.ItemActionListener {
        return inviteListener
    }

    fun getPhoneLink(): LiveData<String> {
        return phoneLink
    }

    fun getSelectedEmails(): LiveData<String> {
        return selectedEmails
    }

    fun getSkipped(): LiveData<Boolean> {
        return skipped
    }

    companion object
}
