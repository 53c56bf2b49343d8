/*
 * Shows a driver's discount in a ring chart with an explanation and an optional info dialog. The
 * view model is built for the current account id, or an empty id when there is none. Each model it
 * emits goes to bindData, which stores it in data and then feeds the chart, the text view and the
 * popup setup. refreshUi reads data, so it must not run before the first emission.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R

class RoundDiscountFragment : BindingFragment<FragmentRoundDiscountBinding>() {
    companion object {
        private val TAG = RoundDiscountFragment::class.java.simpleName
    }

    override val layoutId: Int
        get() = R.layout.fragment_round_discount

    /**
     * Created on first access, in the first setupInfoPopup call, and then reused for the
     * fragment's life rather than once per view.
     */
    val infoDialog by lazy {
        DiscountInfoDialog(activity, parentFragmentManager)
    }

    /**
     * Set only by bindData; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var data: DiscountViewModel.RoundDiscountUiModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        binding.setViewModel(ModuleDefinition(this, DiscountViewModel.RoundDiscountViewModelFactory(AccountSession.currentId() ?: "")).get(DiscountViewModel::class.java))
        return view
    }

    fun refreshUi() {
        binding.chartView.setDiscountUI(data.driverDiscount.toInt())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Colors are applied only while a context is attached; both outer ring colors are green
        // and both inner ones red.
        context?.let {
            binding.chartView.setMainTextColor(ThemeColors.getTextColor(it))
            binding.chartView.setRingColor1(ContextColors.getColor(it, R.color.scoreColorGreen))
            binding.chartView.setRingColor2(ContextColors.getColor(it, R.color.scoreColorGreen))
            binding.chartView.setInnerRingColor1(ContextColors.getColor(it, R.color.scoreColorRed))
            binding.chartView.setInnerRingColor2(ContextColors.getColor(it, R.color.scoreColorRed))
        }
        observeData()
    }

    /**
     * The info icon is visible only for non-empty explainer text, and a tap on it shows the
     * dialog. Each emission of discount data closes a dialog left open with the old text.
     */
    private fun setupInfoPopup(popupExplainerText: String?) {
        binding.discountCard.apply {
            setShowInfoIcon(!popupExplainerText.isNullOrEmpty())
            setSubTitle("")
            setOnInfoIconClickListener {
                infoDialog.show()
            }
        }
        infoDialog.setTitle(requireContext().getString(R.string.policy_discount_explanation_popup_title))
        infoDialog.setMessage(popupExplainerText)
        infoDialog.dismiss()
    }

    private fun observeData() {
        binding.viewModel?.let {
            it.discountsData.observe(viewLifecycleOwner) { data -> bindData(data) }
        }
    }

    fun bindData(data: DiscountViewModel.RoundDiscountUiModel) {
        this.data = data
        refreshUi()
        binding.chartView.apply {
            setDiscount(true)
            setNoData(data.isEmpty)
            // refreshUi above already passed this value to the chart; here the chart is also put
            // in discount mode and given its no-data state before animating.
            animateScore(data.driverDiscount.toInt(), 0)
        }
        binding.explanationView.text = data.explanationText
        setupInfoPopup(data.popupExplainerText)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
