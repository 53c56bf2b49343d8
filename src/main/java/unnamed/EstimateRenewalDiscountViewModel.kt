package unnamed

import androidx.lifecycle.LiveData

/**
 * Estimated renewal discount screen: hands the FAQ address to open when "Learn more" is tapped.
 */
class EstimateRenewalDiscountViewModel : DisposableController() {

    private val learnMoreUrl = SingleLiveEvent<String>()

    /** Each value is a learn-more address to open. */
    val status: LiveData<String>
        get() = learnMoreUrl

    fun onLearnMoreClicked() {
        val url = AppContainer.getInstance().getConfigRepository().getConfig().url.faqUrl
        if (url.isNotEmpty()) {
            learnMoreUrl.value = url
        }
    }
}
