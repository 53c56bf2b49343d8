/*
 * Shows an estimated discount. It gets its view model from ModuleDefinition and observes three
 * LiveData streams on the view lifecycle. These set the description, the percent text, an
 * info-icon explanation popup and a button's visibility, and can launch an activity by class name.
 * Tapping the info icon shows the popup and logs a screen view. A class name from the view model
 * logs a tap event and starts that activity.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R
import java.math.BigDecimal
import java.text.DecimalFormat

class NewHomeDiscountFragment : BindingFragment<FragmentNewHomeDiscountBinding>() {

    private lateinit var mPopUpExplanation: ExplanationPopup

    companion object {
        val TAG = NewHomeDiscountFragment::class.java.simpleName
    }

    private fun launchClassByName(className: String) {
        ServiceRegistry.analyticsService.logEvent(
            AnalyticsEvent.Type.user_action,
            "home",
            "estimated_discount",
            "tap",
            "estimated_renewal_tapped"
        )
        // className must name an activity class on the classpath; Class.forName throws if it
        // cannot be found.
        startActivity(Intent(requireContext(), Class.forName(className)))
    }


    override val layoutId: Int
        get() = R.layout.fragment_new_home_discount

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // The view model lives on the binding, so observeViewModel and onDestroyView reach it
        // through binding.viewModel.
        binding.viewModel = ModuleDefinition(this).get(RenewalDiscountViewModel::class.java)
        return root
    }

    override fun onDestroyView() {
        binding.viewModel?.onBind()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be created before observeViewModel, because a discount update calls
        // showExplanation, which configures this popup.
        mPopUpExplanation = ExplanationPopup(requireContext(), view)
        observeViewModel()
    }

    private fun observeViewModel() {
        binding.viewModel?.let { viewModel ->
            viewModel.getDiscountData()
                .observe(viewLifecycleOwner, this::onDiscountInfoChanged)
            viewModel.getPopupTarget()
                .observe(viewLifecycleOwner, this::onLaunchClassChanged)
            viewModel.getButtonVisible()
                .observe(viewLifecycleOwner, this::onButtonVisibilityChanged)
        }
    }

    private fun showDiscountPercent(discount: BigDecimal) {

        // The 0.## pattern keeps at most two decimals and drops trailing zeros: 12.5 shows as
        // "12.5%" and 10 as "10%". The value passes through Float first.
        val df = DecimalFormat("0.##")

        binding.percentText.text = "${df.format(discount.toFloat())}%"
    }

    private fun showExplanation(message: String?) {

        // The info icon appears only for a non-empty explanation, but the popup is configured with
        // the message either way.
        binding.infoView.setShowInfoIcon(!message.isNullOrEmpty())

        binding.infoView.setOnInfoIconClickListener { onInfoIconClicked() }

        mPopUpExplanation.setTitle(getString(R.string.policy_discount_explanation_popup_title))
        mPopUpExplanation.setText(message)
        mPopUpExplanation.build()
        mPopUpExplanation.setDismissible(true)
    }

    private fun bindDiscountInfo(moneySaverModel: DiscountInfo?) {
        moneySaverModel?.let { discountInfo ->
            binding.descriptionText.text = discountInfo.description
            showExplanation(discountInfo.explanation)
            showDiscountPercent(discountInfo.savings)
        }

    }

    private fun onInfoIconClicked() {
        mPopUpExplanation.show()

        ServiceRegistry.analyticsService.logEvent(
            AnalyticsEvent.Type.screen_view,
            "policy_discount_info",
            "discount",
            "view",
            null
        )
    }

    private fun onDiscountInfoChanged(moneySaverModel: DiscountInfo) {
        bindDiscountInfo(moneySaverModel)
    }

    private fun onLaunchClassChanged(className: String) {
        launchClassByName(className)
    }

    private fun onButtonVisibilityChanged(visible: Boolean) {
        binding.discountButton.apply {
            // GONE rather than INVISIBLE, so a hidden button takes no layout space.
            this.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

}
