/*
 * Shows the renewal preview card. A DiscountPreviewViewModel is attached to the binding in
 * onCreateView. onViewCreated wires the card's info icon and subscribes to three LiveData streams:
 * previewState redraws the card, lastUpdateText triggers a permission request, and showLoginPrompt
 * toggles the login prompt text. The info icon opens an HTML explanation popup and logs a screen
 * view each time.
 */
package ai.driveway.insurance.ui.tabs.home.renewal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R
import unnamed.AnalyticsEvent
import unnamed.BindingFragment
import unnamed.DiscountPreviewViewModel
import unnamed.FragmentRenewalPreviewBinding
import unnamed.ExplanationPopup
import unnamed.ModuleDefinition
import unnamed.PermissionHelper
import unnamed.ServiceRegistry
import unnamed.TextFormatter
import unnamed.setVisible

class RenewalPreviewFragment : BindingFragment<FragmentRenewalPreviewBinding>() {
    override val layoutId: Int
        get() = R.layout.fragment_renewal_preview

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                             savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Set after super.onCreateView has built the binding and before onViewCreated, whose
        // observers read it.
        binding.viewModel = ModuleDefinition(this).get(DiscountPreviewViewModel::class.java)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeViewModel()
    }

    private fun setupListeners() {
        setupInfoIcon()
    }

    private fun observeViewModel() {
        binding.viewModel?.run {
            // Receives the fragment's own lifecycle, which outlives the view lifecycle used by the
            // observers below.
            observeLifecycle(lifecycle)
            previewState.observe(viewLifecycleOwner, { onPreviewChanged(it) })
            lastUpdateText.observe(viewLifecycleOwner, { onMessageChanged(it) })
            showLoginPrompt.observe(viewLifecycleOwner, { onBadgeVisibilityChanged(it) })
        }
    }

    private fun setupInfoIcon() {
        binding.renewalPreviewCard.setOnInfoIconClickListener { showInfoPopup() }
    }

    private fun bindPreview(data: DiscountPreviewViewModel.RenewalPreviewUiModel) {
        // Each section's visibility comes straight from a flag in the UI model, so the model
        // decides which of the discount and no-discount layouts shows.
        binding.renewalDateLabel.setVisible(data.renewalDateLabelVisibility)
        binding.noDiscountLayout.setVisible(data.noDiscountViewVisibility)
        binding.hasDiscountLayout.setVisible(data.hasDiscountViewVisibility)
        binding.confettiBg.setVisible(data.confettiViewVisibility)

        // A null field leaves its text view unchanged, so a preview without a percentage keeps
        // whatever percentage was shown before.
        data.percentage?.let { binding.percentageText.text = it }
        data.lastUpdateDate?.let { binding.lastUpdateDateText.text = it }
        data.formattedRenewalDate?.let { binding.renewalDateText.text = it }
        // explainerTextId is a string resource id, hence setText rather than assigning text.
        data.explainerTextId?.let { binding.explainerText.setText(it) }
    }

    private fun showInfoPopup() {
        ExplanationPopup(activity, binding.renewalPreviewCard).run {
            setTitle(R.string.estimated_discount_screen_renewal_preview_card_info_popup_title)
            // The explanation string is formatted with the short app name resource.
            setText(TextFormatter.format(requireContext(),
                R.string.estimated_discount_screen_renewal_preview_card_info_popup_explanation_text,
                R.string.common_app_name_short))
            setHtml(true)
            show()
        }

        // Logged on every info-icon tap, after the popup is shown.
        ServiceRegistry.instance.analyticsService.logEvent(
            AnalyticsEvent.Type.screen_view,
            "renewal_preview_info",
            "estimated_discount",
            "view",
            null
        )
    }

    private fun onPreviewChanged(data: DiscountPreviewViewModel.RenewalPreviewUiModel) {
        bindPreview(data)
    }

    private fun onMessageChanged(message: String?) {
        PermissionHelper.requestPermission(activity, null)
    }

    private fun onBadgeVisibilityChanged(show: Boolean) {
        binding.loginPromptText.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        private val TAG = RenewalPreviewFragment::class.java.simpleName
    }
}
