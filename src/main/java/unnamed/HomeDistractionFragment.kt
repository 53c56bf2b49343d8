/*
 * Shows the driver distraction screen. The view model bound in onCreateView is observed once the
 * view exists, and its driver list rebuilds one PercentageBarView row per driver, while the first
 * driver sets the last-update label and the overall score bar. Other streams open or close a
 * no-internet dialog, a progress popup and an invite dialog; each popup is created on first use
 * and then reused.
 */
package unnamed

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ai.driveway.insurance.views.PercentageBarView
import com.earnix.android.drive_it.R
import java.math.BigDecimal

open class HomeDistractionFragment : BindingFragment<FragmentHomeDistractionBinding>() {

    /**
     * Created on the first request to show it and reused after that.
     */
    private var networkErrorPopup: NoInternetDialogHelper? = null
    private var progressPopup: ProgressPopup? = null
    /**
     * Filled from UserSession in onViewCreated, and is the empty string when that returns null.
     */
    private var userId = ""
    private var refreshHelper: ExplanationPopup? = null

    override val layoutId: Int
        get() = R.layout.fragment_home_distraction

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)

        val factory = ModuleDefinition(this)
        // The view model is set on the binding here, before onViewCreated starts observing it.
        val viewModel = factory.get(DriverDistractionViewModel::class.java)
        binding.setViewModel(viewModel)

        return root
    }

    override fun onDestroyView() {
        // Runs before the base teardown, while the binding still holds the view model.
        binding.getViewModel()?.onBind()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userId = UserSession.getUserId() ?: ""

        refreshHelper = ExplanationPopup(
            requireActivity(),
            view
        )

        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and are added
        // again for the next view.
        observeViewModel()
        setupListeners()
    }

    private fun setupListeners() {
        binding.homeDistractionHeader.setOnInfoIconClickListener { onInfoIconClicked() }
    }

    private fun onInfoIconClicked() {
        refreshHelper?.show()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    private fun observeViewModel() {
        binding.getViewModel()?.apply {
            driverItems.observe(viewLifecycleOwner) { onDriversChanged(it) }
            selectedDriver.observe(viewLifecycleOwner) { onInviteClicked(it) }
            promptShown.observe(viewLifecycleOwner) { handleNetworkState(it) }
            promptVisibility.observe(viewLifecycleOwner) { handleProgressState(it) }
        }
    }

    private fun onDriversChanged(driversList: List<DriverItem>) {
        showDrivers(driversList)
    }

    private fun onInviteClicked(driver: DriverData) {
        showInviteDialog(driver)
    }

    private fun handleNetworkState(show: Boolean) {
        if (show) {
            if (networkErrorPopup == null) {
                networkErrorPopup = NoInternetDialogHelper()
            }
            networkErrorPopup?.showNoInternetDialog(activity)
        } else {
            networkErrorPopup?.dismissDialog()
        }
    }

    /**
     * 1 creates the popup if needed and shows it, 2 and 3 act only on a popup that already exists,
     * and null or any other value does nothing.
     */
    private fun handleProgressState(state: Int?) {
        when (state) {
            1 -> {
                if (progressPopup == null) {
                    progressPopup = ProgressPopup(requireActivity(), binding.root)
                }
                progressPopup?.show()
            }
            2 -> {
                progressPopup?.showContent()
            }
            3 -> {
                progressPopup?.dismissAsync()
            }
        }
    }

    private fun showDrivers(driverList: List<DriverItem>) {
        // Clearing first keeps repeated emissions from stacking duplicate rows; an empty list
        // leaves the container empty and the header untouched.
        binding.homeDistractionDriversContainer.removeAllViews()
        if (!driverList.isEmpty()) {
            // Only the first item feeds the last-update label and the overall score.
            val driverModel = driverList[0]

            bindLastUpdate(driverModel)
            setOverallScore(
                driverModel.overallScore,
                ServiceRegistry.instance.getPartnerConfig().isPartner(context)
            )

            for (driver in driverList) {
                val driverItemView = createDriverView(driver)
                bindItemView(driverItemView, driver)
                bindAvatar(driverItemView, driver)

                // The container becomes visible only when at least one row is added.
                binding.homeDistractionDriversContainer.visibility = View.VISIBLE
                binding.homeDistractionDriversContainer.addView(driverItemView)
            }
        }
    }

    /**
     * The partner avatar is set only for partners; otherwise the bar keeps whatever avatar it had.
     */
    open fun setOverallScore(overallScore: BigDecimal, isPartner: Boolean) {
        binding.homeDistractionNationalAverageBar.run {
            setPercent(overallScore.toFloat())
            if (isPartner) {
                setAvatar(
                    DriverSnapshot(
                        "",
                        "",
                        "",
                        ContextColors.getColor(
                            requireActivity(),
                            R.color.partner_avatar_color
                        ),
                        R.drawable.partner_avatar
                    )
                )
            }
        }
    }

    private fun createDriverView(driverModel: DriverItem): PercentageBarView {
        val driverItemView = PercentageBarView(requireContext())
        // A null percent draws an empty bar with the no-trips label; an inactive driver then gets
        // the invite text instead, so an inactive driver with a null percent shows 0 and the
        // invite text.
        if (driverModel.percent != null) {
            driverItemView.setPercent(driverModel.percent.toFloat())
        } else {
            driverItemView.setPercent(0f)
            driverItemView.setText(resources.getString(R.string.home_screen_distraction_no_trips_label))
        }
        if (!driverModel.driver.isActive) {
            driverItemView.setText(getInviteText(driverModel.driver))
        }
        return driverItemView
    }

    private fun bindItemView(driverItemView: PercentageBarView, driverModel: DriverItem) {
        // Resolves the theme's selectableItemBackground to a resource id, 0 when it is not found,
        // and recycles the TypedArray once it has been read.
        val attribute = intArrayOf(R.attr.selectableItemBackground)
        val typedArray = requireContext().obtainStyledAttributes(attribute)
        val backgroundResource = typedArray.getResourceId(0, 0)
        driverItemView.setBackgroundResource(backgroundResource)
        typedArray.recycle()
        driverItemView.binding.setPercentLabel(driverModel.driver.driverGuid)
        driverItemView.binding.setPercentData(binding.getViewModel())
    }

    private fun bindAvatar(driverItemView: PercentageBarView, driverModel: DriverItem) {
        driverItemView.setAvatar(driverModel.avatar)
        driverItemView.setAvatarInvertedColors(driverModel.avatarInvertedColors)
    }

    private fun getInviteText(driver: DriverData): String {
        return String.format(
            getResources().getString(R.string.home_screen_distraction_invite_drives_format_label),
            driver.firstName
        )
    }

    private fun showInviteDialog(driver: DriverData) {
        // A fresh dialog is built on each selection and shown under a fixed tag.
        InviteDriverDialog.newInstance().apply {
            setInviteUser(driver)
        }.show(parentFragmentManager, "invite_user_dialog")
    }

    private fun bindLastUpdate(driverModel: DriverItem) {
        // Placeholder items hide the last-update row, but the label text is still set.
        binding.homeDistractionLastUpdateContainer.visibility = if (!driverModel.isPlaceholder) View.VISIBLE else View.GONE
        val resources: Resources = this.resources
        val getString: String = String.format(
            resources.getString(R.string.home_screen_distraction_last_update_format_label),
            driverModel.lastUpdate
        )
        binding.homeDistractionLastUpdateLabel.text = getString
    }
}
