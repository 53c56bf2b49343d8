/*
 * Shows which drivers count towards the renewal discount as a grid of avatars, and lets the user
 * invite drivers. A DriverDiscountViewModel is bound in onCreateView. onViewCreated subscribes to
 * driverItems, which rebuilds the avatar grid on each emission, and to driverEvent, which opens an
 * InviteDriverDialog for the given driver and logs the tap. Each avatar is inflated with its own
 * binding that shares the fragment's view model. The participants card's info icon opens an HTML
 * explanation popup.
 */
package ai.driveway.insurance.ui.tabs.home.renewal

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.gridlayout.widget.GridLayout
import com.earnix.android.drive_it.R
import unnamed.AnalyticsEvent
import androidx.fragment.app.FragmentActivity
import unnamed.BindingFragment
import androidx.databinding.DataBindingUtil
import unnamed.BluetoothSupport
import unnamed.ContextColors
import unnamed.DeviceUtils
import unnamed.DiscountPreviewUiModel
import unnamed.DriverData
import unnamed.DriverDiscountViewModel
import unnamed.FragmentRenewalQualifyingBinding
import unnamed.ExplanationPopup
import unnamed.InviteDriverDialog
import unnamed.ModuleDefinition
import unnamed.ServiceRegistry
import unnamed.ViewBindingBase

class RenewalQualifyingFragment : BindingFragment<FragmentRenewalQualifyingBinding>() {
    override val layoutId: Int
        get() = R.layout.fragment_renewal_qualifying

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?,
                             savedInstanceState: Bundle?): android.view.View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        binding.viewModel = ModuleDefinition(this).get(DriverDiscountViewModel::class.java)
        return view
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        setupInfoIcon()
    }

    private fun setupInfoIcon() {
        // If the fragment has no activity at this point, no info listener is installed.
        activity?.let { activity ->
            binding.participantsCard.setOnInfoIconClickListener { showParticipantsInfo(activity) }
        }
    }

    private fun showParticipantsInfo(activity: FragmentActivity) {
        ExplanationPopup(activity, binding.participantsCard).run {
            setTitle(R.string.estimated_discount_screen_participants_card_info_popup_title)
            setTextResource(R.string.estimated_discount_screen_participants_card_info_popup_explanation_text)
            setHtml(true)
            show()
        }

        // Logged on every info-icon tap, after the popup is shown.
        ServiceRegistry.instance.analyticsService.logEvent(
            AnalyticsEvent.Type.screen_view,
            "participants_info",
            "estimated_discount",
            "view",
            null
        )
    }

    private fun observeViewModel() {
        binding.viewModel?.run {
            driverItems.observe(viewLifecycleOwner, { onAvatarsChanged(it) })
            driverEvent.observe(viewLifecycleOwner, { onInviteRequested(it) })
        }
    }

    fun showInviteDialog(driver: DriverData) {
        // A new dialog is created for each request and shown on the parent fragment manager under
        // the invite_user_dialog tag.
        InviteDriverDialog.newInstance().apply {
            setInviteUser(driver)
        }.show(parentFragmentManager, "invite_user_dialog")

        ServiceRegistry.instance.analyticsService.logEvent(
            AnalyticsEvent.Type.user_action,
            "estimated_discount",
            "insurance",
            "tap",
            "invite_diver_tapped"
        )
    }

    private fun renderAvatars(data: List<DiscountPreviewUiModel>) {
        // Clearing first makes each emission a full rebuild; without it, avatars from earlier
        // lists would remain alongside the new ones.
        binding.avatarsGrid.removeAllViews()

        // Only drivers in one of these states get an avatar
        data.filter {
            // Drivers in any other state are skipped and get no avatar.
            it.state == DiscountPreviewUiModel.DriverState.ACTIVE ||
                it.state == DiscountPreviewUiModel.DriverState.QUALIFIED ||
                it.state == DiscountPreviewUiModel.DriverState.INACTIVE
        }.forEach { item ->
            (DataBindingUtil.inflate<ViewBindingBase>(LayoutInflater.from(context),
                R.layout.view_renewal_discount_avatar, binding.avatarsGrid, false) as ViewBindingBase).run {
                // Each avatar shares the fragment's view model and lifecycle owner, and receives
                // the driver's guid as its discount name.
                setViewModel(binding.viewModel)
                setDiscountName(item.guid)
                setLifecycleOwner(binding.lifecycleOwner)
                with(this.root) {
                    with(arcProgress) {
                        // Both arc strokes are 3dp, converted to pixels for the current screen
                        // density.
                        unfinishedStrokeWidth = BluetoothSupport.run { 3f.dpToPx(requireContext()) }
                        finishedStrokeWidth = BluetoothSupport.run { 3f.dpToPx(requireContext()) }
                    }
                    // The check icon is the default; the inactive branch below replaces it with an
                    // add icon.
                    statusIcon.setImageResource(R.drawable.check_icon)

                    // ACTIVE and QUALIFIED drivers get a full arc, a primary-coloured border and
                    // their avatar image, but only QUALIFIED also tints the check icon. INACTIVE
                    // drivers get an empty arc, a touch-feedback background and a tinted add icon.
                    if (item.state == DiscountPreviewUiModel.DriverState.ACTIVE ||
                        item.state == DiscountPreviewUiModel.DriverState.QUALIFIED) {
                        arcProgress.progress = 100
                        if (item.state == DiscountPreviewUiModel.DriverState.QUALIFIED) {
                            statusIcon.setColorFilter(
                                ContextColors.getColor(requireActivity(), R.color.colorPrimary),
                                PorterDuff.Mode.SRC_ATOP
                            )
                        }
                        avatarBorder.setColorFilter(
                            ContextColors.getColor(requireActivity(), R.color.colorPrimary),
                            PorterDuff.Mode.SRC_ATOP
                        )
                        avatarImage.setImageURI(DeviceUtils.toUri(item.avatar.imageUrl))
                    } else {
                        arcProgress.progress = 0
                        applySelectableBackground(this)
                        statusIcon.setImageResource(R.drawable.ic_add_circle)
                        statusIcon.setColorFilter(
                            ContextColors.getColor(requireActivity(), R.color.colorPrimary),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    nameText.text = item.driverName

                    // Rows and columns are left undefined so the grid places items in order. The
                    // column weight of 1 with FILL makes the avatars share each row's width
                    // equally.
                    binding.avatarsGrid.addView(this, GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED),
                        GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
                    ))
                }
            }
        }
    }

    private fun applySelectableBackground(view: View) {
        // Reads the theme's selectableItemBackground. Index 0 is that single attribute, and 0 is
        // returned if it is unset, which clears the background.
        requireContext().obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
            .run {
                view.setBackgroundResource(getResourceId(0, 0))
                // The TypedArray must be recycled after use.
                recycle()
            }
    }

    private fun onAvatarsChanged(list: List<DiscountPreviewUiModel>) {
        renderAvatars(list)
    }

    private fun onInviteRequested(driver: DriverData) {
        showInviteDialog(driver)
    }

    companion object {
        private val TAG = RenewalQualifyingFragment::class.java.simpleName
    }
}
