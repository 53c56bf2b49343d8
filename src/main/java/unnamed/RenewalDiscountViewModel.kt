/*
 * Exposes discount details, the estimate button's visibility and a one-off popup target to the UI
 * as LiveData. The constructor gets the stores and the active driver's guid once, hides the
 * button, and subscribes to the discount and preview streams on the main thread. It registers each
 * subscription with DisposableController. A discount emission becomes a DiscountInfo, and a
 * preview emission re-reads the button flag from config. onBind asks the repositories for fresh
 * data.
 */
package unnamed

import ai.driveway.insurance.ui.tabs.home.renewal.EstimateRenewalDiscountActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers

class RenewalDiscountViewModel : DisposableController() {

    private val discountRepo: LiveDiscountRepository
    private val discountPreviewRepo: LiveDiscountPreviewRepository
    private val discountLiveData: MutableLiveData<DiscountInfo>
    private val buttonVisibility: MutableLiveData<Boolean>
    private val userGuid: String
    private val popupTarget: SingleLiveEvent<String>

    fun buildDiscountState(discountData: DiscountItem): DiscountInfo {
        val explainerText = discountData.discountPopUpExplainerText
        val description = discountData.description
        // Uses the guid captured at construction, so a later change of active driver is not
        // reflected here.
        val decimal = discountData.getDiscountByGUID(this.userGuid)
        return DiscountInfo(explainerText, description, decimal)
    }

    override fun onBind() {
        discountRepo.refresh()
        discountPreviewRepo.getUpdates()
    }

    fun getButtonVisible(): LiveData<Boolean> {
        return buttonVisibility
    }

    private fun onDiscountLoaded(r: DiscountItem?) {
        // A null emission is ignored, and the last posted discount stays.
        if (r != null) {
            discountLiveData.setValue(buildDiscountState(r))
        }
    }

    private fun onPreviewLoaded(p: DiscountPreview?) {
        if (p != null) {
            // Visibility comes from the config flag, not from the preview; the arrival of a
            // preview only triggers the check.
            buttonVisibility.setValue(isButtonVisible)
        }
    }

    fun getDiscountData(): LiveData<DiscountInfo> {
        return discountLiveData
    }

    fun getPopupTarget(): LiveData<String> {
        return popupTarget
    }

    /**
     * Posts the activity's class name, which the observer uses as the popup target.
     */
    fun openDiscountPopup() {
        popupTarget.setValue(EstimateRenewalDiscountActivity::class.java.name)
    }

    val isButtonVisible: Boolean
        get() = AppContainer.getInstance().configRepository.config.uiFeatures.estimateDiscount
            .isEnabled


    init {
        val services = ServiceRegistry

        discountRepo = services.getDiscountsStore()
        discountPreviewRepo = services.getDiscountPreviewStore()
        discountLiveData = MutableLiveData()
        buttonVisibility = MutableLiveData()
        this.userGuid = services.getDriversStore().getActiveGuid()
        popupTarget = SingleLiveEvent()
        // The button stays hidden until the first non-null preview arrives.
        buttonVisibility.setValue(false)

        val la1 = discountRepo.observeDiscount()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { r: DiscountItem? -> this@RenewalDiscountViewModel.onDiscountLoaded(r) }
        // Registered so that DisposableController can dispose the subscription with the ViewModel.
        this.addDisposable(la1)

        val la2 = discountPreviewRepo.getUpdates()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { p: DiscountPreview? -> this@RenewalDiscountViewModel.onPreviewLoaded(p) }
        this.addDisposable(la2)
    }
}
