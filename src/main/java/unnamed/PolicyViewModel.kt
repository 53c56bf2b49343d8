package unnamed

import android.app.Application
import android.content.pm.PackageManager
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.earnix.android.drive_it.R

/**
 * The Policy tab: which sections the app config turns on, and the two actions of the tab (view the
 * policy in the insurer's app, start an accident report).
 */
class PolicyViewModel(application: Application) : AndroidViewModel(application) {

    private val presentPolicyEvent = SingleLiveEvent<PresentPolicyData>()
    private val crashKitEvent = SingleLiveEvent<Boolean>()
    private val contactUs = MutableLiveData<Int>()
    private val reportClaim = MutableLiveData<Int>()
    private val button = MutableLiveData<Int>()

    val presentPolicy: LiveData<PresentPolicyData> get() = presentPolicyEvent
    val crashKitRequested: LiveData<Boolean> get() = crashKitEvent
    val contactUsVisibility: LiveData<Int> get() = contactUs
    val reportClaimVisibility: LiveData<Int> get() = reportClaim
    val buttonVisibility: LiveData<Int> get() = button

    init {
        refreshSections()
    }

    /** Reads the section switches from the current app config. */
    fun refreshSections() {
        val cards = AppContainer.getInstance().configRepository.config.uiComponents
        contactUs.value = visibleIf(cards.contactUsCard.enabled)
        reportClaim.value = visibleIf(cards.claimsCard.enabled)
        button.value = visibleIf(cards.accidentKitButton.enabled)
    }

    /** The policy row: the insurer's app opens it, or its store page offers the app. */
    fun onPolicyClicked() {
        val app = getApplication<Application>()
        val packageName = app.getString(R.string.policy_app_package)
        presentPolicyEvent.value = PresentPolicyData(
            app.getString(R.string.policy_app_schema),
            packageName,
            isInstalled(packageName),
            "market://details?id=$packageName",
            "https://play.google.com/store/apps/details?id=$packageName"
        )
    }

    /** The accident report button. */
    fun onCrashKitClicked() {
        crashKitEvent.value = true
    }

    private fun isInstalled(packageName: String): Boolean =
        try {
            getApplication<Application>().packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    private fun visibleIf(enabled: Boolean): Int = if (enabled) View.VISIBLE else View.GONE
}
