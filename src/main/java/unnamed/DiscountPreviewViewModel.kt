/*
 * Turns discount-preview updates from a store into a RenewalPreviewUiModel that is exposed as
 * LiveData for a renewal preview card. On construction the view model subscribes to the store's
 * update stream. Each preview passes through publishPreview into buildUiModel, which formats dates
 * and the percentage and picks visibility flags and explainer text by status. The showLoginPrompt
 * flag is recalculated from location state on every lifecycle resume. The last-update text can be
 * cleared to an empty string.
 */
package unnamed

import ai.driveway.insurance.newarch.LifeCycleAwareViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.earnix.android.drive_it.R
import java.text.DecimalFormat
import java.text.ParseException
import java.util.Date

class DiscountPreviewViewModel: LifeCycleAwareViewModel() {
    private val _lastUpdateText = MutableLiveData<String?>()
    val lastUpdateText: LiveData<String?> = _lastUpdateText

    private val _showLoginPrompt = MutableLiveData<Boolean>()
    val showLoginPrompt: LiveData<Boolean> = _showLoginPrompt
    /**
     * The store is fetched once, at construction, from ServiceRegistry.
     */
    private val discountPreviewRepo = ServiceRegistry.instance.getDiscountPreviewStore()
    private val _previewState = MutableLiveData<RenewalPreviewUiModel>()

    val previewState: LiveData<RenewalPreviewUiModel> = _previewState

    init {
        val self = this
        // publishPreview sets LiveData.value, which LiveData only allows on the main thread, so
        // updates are observed on SchedulerProvider2.mainThread() first; errors are only printed.
        val d = discountPreviewRepo.getUpdates()
            .observeOn(SchedulerProvider2.mainThread())
            .subscribe({ p0: DiscountPreview? -> publishPreview(self,p0!!) }, { e: Throwable -> e.printStackTrace() })

        addDisposable(d)

    }

    /**
     * Formats with up to two fractional digits and drops trailing zeros: 10f gives "10%" and 12.5f
     * gives "12.5%". Null stays null.
     */
    private fun formatPercentage(input: Float?): String? {
        return input?.let {
            DecimalFormat("0.##").format(it) + "%"
        }
    }

    /**
     * Expects a "yyyy-MM-dd" string and returns null instead of throwing when parsing fails.
     */
    private fun parseDate(date: String) = DateFormatUtils.getFormatByPattern("yyyy-MM-dd").let {
        try {
            it.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }


    data class RenewalPreviewUiModel(
        val formattedRenewalDate: String?,
        val percentage: String?,
        val lastUpdateDate: String?,
        val explainerTextId: Int?,
        val noDiscountViewVisibility: Boolean,
        val hasDiscountViewVisibility: Boolean,
        val confettiViewVisibility: Boolean,
        val renewalDateLabelVisibility: Boolean
    )


    /**
     * An UNQUALIFIED status shows only the no-discount view. Every other status shows the discount
     * view and the renewal label, and confetti appears only for STABILIZED with confirmed set.
     */
    private fun buildUiModel(p: DiscountPreview): RenewalPreviewUiModel {

        /**
         * The renewal-date field is filled from details.lastUpdateDate, so it is null when that
         * date is missing or unparsable.
         */
        val formattedRenewalDate = formatLastUpdate(
            p.details?.lastUpdateDate
        )

        if (p.status == DiscountPreview.Status.UNQUALIFIED) {
            return RenewalPreviewUiModel(formattedRenewalDate, null, null, null, true, false, false, false)
        }

        val percent = formatPercentage(p.details?.percentage)
        // Only a stabilized discount may show the confetti
        val (explainerTextId, confettiVisible) = when (p.status) {
            DiscountPreview.Status.STABILIZED -> Pair(
                R.string.estimated_discount_screen_renewal_preview_card_explanation_text2, p.confirmed
            )
            else -> Pair(
                R.string.estimated_discount_screen_renewal_preview_card_explanation_text1, false
            )
        }
        val lastUpdate = formatTimestamp(p.details?.lastUpdateTimestamp)

        return RenewalPreviewUiModel(formattedRenewalDate, percent, lastUpdate, explainerTextId, false, true, confettiVisible, true)
    }

    /**
     * The input is treated as seconds, so 60 becomes Date(60000) in milliseconds before the trip
     * store formats it.
     */
    private fun formatTimestamp(input: Long?): String? {
        return input?.let {
            val date = Date(it * 1000)
            ServiceRegistry.instance.getTripStore().format(date)
        }
    }

    private fun formatLastUpdate(lastUpdateDate: String?): String? {
        return lastUpdateDate?.let {
            val date = parseDate(it)
            date?.let { d ->
                ServiceRegistry.instance.getTripStore().format(d)
            }
        }
    }
    /**
     * Sets an empty string rather than null.
     */
    fun clearLastUpdateText() {
        _lastUpdateText.value = ""
    }

    override fun onLifecycleResume() {
        // True when location is disabled for the current location source.
        _showLoginPrompt.value = !LocationUtils.isLocationEnabled(ServiceRegistry.locationSource.current)
    }

    companion object {
        /**
         * Reaches the private LiveData and buildUiModel of the given instance.
         */
        fun publishPreview(viewModel: DiscountPreviewViewModel, p: DiscountPreview) {
            viewModel._previewState.value = viewModel.buildUiModel(p)
        }
    }

}
