/*
 * Onboarding screen that walks the user through runtime permission requests, driven by a
 * PermissionFragmentViewModel. onCreateView builds the view model with an activity provider and
 * puts it on the binding. onViewCreated then observes its LiveData, mapping switch states, prompt
 * steps, permission steps, warning dialogs and the done event to view changes, analytics events
 * and PermissionManager2 requests. Permission results flow back through onRequestPermissionsResult
 * to the helper, the view model and analytics logging. On done, the fragment advances the
 * onboarding state and then either hands off to the family step of OBActivity or navigates on and
 * finishes the activity.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.pririvia.bestdriver.ui.screen.activities.OBActivity

/**
 * This screen allows the user to give permissions
 */
class PermissionsFragment : BindingFragment<OnboardingPermissionBinding>() {
    /**
     * Prompt states consumed by onPromptStepChanged: LocatoinFull shows the preview row,
     * LocatoinBg the compliance prompt and Generic the hint, while Hide collapses the prompt and
     * enables Next.
     */
    enum class PromptStep {
        LocatoinFull,
        LocatoinBg,
        Generic,
        Hide
    }

    companion object {}

    override val layoutId: Int
        get() = com.earnix.android.drive_it.R.layout.fragment_permissions

    /**
     * Latest driver list from driversStore. It starts empty and navigateNext reads it when
     * choosing the route, so a done event that arrives before any emission routes with an empty
     * list.
     */
    var members: List<DriverData> = emptyList()

    /**
     * Single helper from getInstance, also reached by PermissionWarnListener through its fragment
     * reference.
     */
    private val permissionHelper = PermissionManager2.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each emission replaces members wholesale rather than merging.
        ServiceRegistry.driversStore.observeDrivers().subscribe { members = it }

        val view =  super.onCreateView(inflater, container, savedInstanceState)

        trackScreen("permissions", "onboarding")

        // The provider calls requireActivity only when the view model asks for the activity, so it
        // throws if the fragment is detached at that moment.
        val modelFactory = PermissionFragmentViewModel.ViewModelFactory(object: PermissionFragmentViewModel.ActivityProvider {
            override fun getActivity(): Activity {
                return requireActivity()
            }
        })

        // Scoped to this fragment's ViewModelStore, so recreation returns the existing instance
        // and the factory is used only the first time.
        val viewModel = ViewModelProvider(this, modelFactory).get(PermissionFragmentViewModel::class.java)
        // observeViewModel and the lifecycle callbacks reach the view model only through
        // binding.viewModel, so it must be set here, before onViewCreated runs.
        binding.setViewModel(viewModel)
        return view
    }

    /**
     * Generic step shows only the prompt and its title; compliancePrompt is left as it was, and
     * onBackPressed checks it.
     */
    private fun showPermissionHint() = binding.run {
        promptLayout.visibility = View.VISIBLE
        locationRow.visibility = View.INVISIBLE
        bottomBar.visibility = View.INVISIBLE
        previewRow.visibility = View.INVISIBLE
        bgRow.visibility = View.INVISIBLE
        titleView.text = context?.getText(com.earnix.android.drive_it.R.string.onboarding_permission_hint_title)
    }

    /**
     * LocatoinBg step: rows are INVISIBLE rather than GONE, so the layout keeps their space while
     * only the location row, compliance prompt and bottom bar show.
     */
    private fun showLocationCompliance() = binding.run {
        locationRow.visibility = View.VISIBLE
        promptLayout.visibility = View.VISIBLE
        compliancePrompt.visibility = View.VISIBLE
        previewRow.visibility = View.INVISIBLE
        bgRow.visibility = View.INVISIBLE
        bottomBar.visibility = View.VISIBLE
        titleView.text = context?.getText(com.earnix.android.drive_it.R.string.location_permission_compliance_popup_title)
        // The three compliance items show only on API 31 (S) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            compliancePanel.complianceOne.visibility = View.VISIBLE
            compliancePanel.complianceTwo.visibility = View.VISIBLE
            compliancePanel.complianceThree.visibility = View.VISIBLE
        } else {
            // This applies to older version
            compliancePanel.complianceOne.visibility = View.INVISIBLE
            compliancePanel.complianceTwo.visibility = View.INVISIBLE
            compliancePanel.complianceThree.visibility = View.INVISIBLE
        }
    }

    /**
     * LocatoinFull step mirrors showLocationCompliance, with the preview row shown and the
     * compliance prompt hidden.
     */
    private fun showLocationPreview() = binding.run {
        locationRow.visibility = View.VISIBLE
        promptLayout.visibility = View.VISIBLE
        compliancePrompt.visibility = View.INVISIBLE
        previewRow.visibility = View.VISIBLE
        bgRow.visibility = View.INVISIBLE
        bottomBar.visibility = View.VISIBLE
        titleView.text = context?.getText(com.earnix.android.drive_it.R.string.onboarding_permission_preview_location_title_q)
    }

    /**
     * True checks the switch and makes it not clickable, while false unchecks it and lets the user
     * tap it. The other three bind methods follow the same rule.
     */
    private fun bindFirstSwitch(value: Boolean) {
        binding.locationSwitch.isClickable = value.not()
        binding.locationSwitch.isChecked = value
    }

    private fun bindSecondSwitch(value: Boolean) {
        binding.phoneSwitch.isClickable = value.not()
        binding.phoneSwitch.isChecked = value
    }

    private fun bindThirdSwitch(value: Boolean) {
        binding.activitySwitch.isClickable = value.not()
        binding.activitySwitch.isChecked = value
    }

    private fun bindFourthSwitch(value: Boolean) {
        binding.nearbyDevicesSwitch.isClickable = value.not()
        binding.nearbyDevicesSwitch.isChecked = value
    }

    protected fun onPromptStepChanged(step: PromptStep?) {
        // Next is disabled for every step, including null and unmatched ones, and only Hide
        // re-enables it.
        binding.nextButton.isEnabled = false

        when (step) {
            PermissionsFragment.PromptStep.LocatoinFull -> showLocationPreview()
            PermissionsFragment.PromptStep.LocatoinBg -> showLocationCompliance()
            PermissionsFragment.PromptStep.Hide -> {
                binding.run {
                    // GONE removes the prompt from the layout entirely, unlike the INVISIBLE rows
                    // used by the show methods.
                    promptLayout.visibility = View.GONE
                }

                binding.nextButton.isEnabled = true
            }

            PermissionsFragment.PromptStep.Generic -> showPermissionHint()
            else -> {}
        }
    }

    /**
     * Maps each permission type to a show method that logs an analytics prompt event and then
     * calls one PermissionManager2 request; null does nothing.
     */
    fun onPermissionStepChanged(step: PermissionFragmentViewModel.PermissionType?) {
        when (step) {
            PermissionFragmentViewModel.PermissionType.LocationFg -> showLocationFgPermission()
            PermissionFragmentViewModel.PermissionType.LocationFull -> showLocationPermission()
            PermissionFragmentViewModel.PermissionType.PhoneUse -> showPhonePermission()
            PermissionFragmentViewModel.PermissionType.PhysicalActivity -> showMotionPermission()
            PermissionFragmentViewModel.PermissionType.LocationBg -> showLocationBgPermission()
            PermissionFragmentViewModel.PermissionType.BlueTooth -> showBluetoothPermission()
            PermissionFragmentViewModel.PermissionType.Notification -> showNotificationPermission()
            else -> {}
        }
    }

    fun onPermissionWarning(data: PermissionFragmentViewModel.PermissionCustomDialogUIModel) {
        showPermissionWarning(data)
    }

    /**
     * All observers use viewLifecycleOwner, so they stop with the view and are added again when
     * the view is recreated. If binding.viewModel is null, run is skipped and no observer is
     * registered.
     */
    fun observeViewModel() {
        binding.viewModel?.run {
            locationSwitch.observe(viewLifecycleOwner) { bindFirstSwitch(it) }
            phoneSwitch.observe(viewLifecycleOwner) { bindSecondSwitch(it) }
            activitySwitch.observe(viewLifecycleOwner) { bindThirdSwitch(it) }
            nearbySwitch.observe(viewLifecycleOwner) { bindFourthSwitch(it) }

            dialogState.observe(viewLifecycleOwner) { onPromptStepChanged(it) }
            dialogType.observe(viewLifecycleOwner) { onPermissionStepChanged(it) }
            customDialogs.observe(viewLifecycleOwner) { onPermissionWarning(it) }

            // The emitted value is ignored, and any doneEvent emission triggers navigateNext.
            doneEvent.observe(viewLifecycleOwner) { navigateNext() }
        }
    }

    private fun showMotionPermission() {
        ServiceRegistry.analyticsService.logEvent(
                AnalyticsEvent.Type.app_action,
                "permissions",
                "onboarding",
                "prompt",
                "motion_perm_appeared")

        permissionHelper.requestBackgroundLocation(requireActivity())
    }

    private fun showNotificationPermission() {
        ServiceRegistry.analyticsService.logEvent(
                AnalyticsEvent.Type.app_action,
                "permissions",
                "onboarding",
                "prompt",
                "notif_perm_appeared")

        permissionHelper.requestNearbyDevices(requireActivity())
    }

    /**
     * The listener keeps both the dialog model and this fragment, so its callbacks can open
     * settings or pass data.permissions back to the view model. isFix is passed negated, matching
     * the listener's settings branch.
     */
    private fun showPermissionWarning(data: PermissionFragmentViewModel.PermissionCustomDialogUIModel) {
        permissionHelper.buildMissingPermissionDialog(
                requireActivity(),
                data.permissions,
                true,
                -1,
                data.isFix.not(),
                PermissionWarnListener(
                    data,
                    this
                )
        )

        ServiceRegistry.analyticsService.logEvent(
                AnalyticsEvent.Type.app_action,
                "permissions",
                "onboarding",
                "prompt",
                "permission_warn_appeared")
    }

    private fun showBluetoothPermission() {
        ServiceRegistry.analyticsService.logEvent(
                AnalyticsEvent.Type.app_action,
                "permissions",
                "onboarding",
                "prompt",
                "bluetooth_perm_appeared")

        permissionHelper.requestForegroundLocation(requireActivity())
    }

    private fun showLocationBgPermission() {
        ServiceRegistry.analyticsService.logEvent(
                AnalyticsEvent.Type.app_action,
                "permissions",
                "onboarding",
                "prompt",
                "location_bg_perm_appeared")

        permissionHelper.requestActivityRecognition(requireActivity())
    }

    private fun showLocationFgPermission() {
        ServiceRegistry.analyticsService.logEvent(
                AnalyticsEvent.Type.app_action,
                "permissions",
                "onboarding",
                "prompt",
                "location_fg_perm_appeared")

        permissionHelper.requestFineAndCoarseLocation(requireActivity())
    }

    private fun showLocationPermission() {
        ServiceRegistry.analyticsService.logEvent(
                AnalyticsEvent.Type.app_action,
                "permissions",
                "onboarding",
                "prompt",
                "location_perm_appeared")

        permissionHelper.requestLocationAndActivity(requireActivity())
    }

    private fun showPhonePermission() {
        ServiceRegistry.analyticsService.logEvent(
                AnalyticsEvent.Type.app_action,
                "permissions",
                "onboarding",
                "prompt",
                "phone_perm_appeared")

        permissionHelper.requestPhoneState(requireActivity())
    }

    /**
     * The same arrays go first to the helper, then to the view model if the binding has one, and
     * last to analytics.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(permissions, grantResults)

        val viewModel = binding.viewModel
        viewModel?.onRequestPermissionsResult(permissions, grantResults)

        logPermissionResult(permissions, grantResults)
    }

    /**
     * Every resume, not just the first, calls onRefresh, so the view model is refreshed each time
     * the fragment comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()

        val viewModel = binding.viewModel
        viewModel?.onRefresh()
    }

    /**
     * Closes the prompt only while the preview row or compliance prompt is visible inside it,
     * re-enabling Next and returning false. In every other case it returns true without changing
     * the view.
     */
    override fun onBackPressed(): Boolean {
        if (binding.promptLayout.visibility == View.VISIBLE &&
                (binding.compliancePrompt.visibility == View.VISIBLE ||
                    binding.previewRow.visibility  == View.VISIBLE)) {
            binding.promptLayout.visibility = View.GONE
            binding.nextButton.isEnabled = true
            return false
        }
        return true
    }

    /**
     * Runs on every pause and pairs with onRefresh in onResume.
     */
    override fun onPause() {
        super.onPause()

        val viewModel = binding.viewModel
        viewModel?.onSettingsRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()
    }

    /**
     * Advances the shared onboarding state before routing, so the route is chosen after the step
     * change and uses members as last received.
     */
    protected fun navigateNext() {
        AppContainer.getInstance().onboardingState().advance()
        val activity: Activity = requireActivity()
        routeAfterPermissions(activity, members)
    }

    private fun routeAfterPermissions(activity: Activity, members: List<DriverData>) {
        if (ScreenRouter.hasPendingAccountSetup(members)) {
            // Requires the host to be OBActivity; the cast throws for any other host or a null
            // one.
            val ob = this.activity as OBActivity

            // do not finish the onboarding activity, move on to the family section
            ob.postModelEvent(OBActivity.Step.FAMILY, Any())

        } else {
            // finish onboarding
            ScreenRouter.navigateToScreen(activity, 5)
            // finish runs after navigateToScreen, so this activity closes once the next screen has
            // been requested.
            activity.finish()
        }
    }

    /**
     * Logs one user_action tap event for the first matching permission, checked in the order fine
     * location, phone state, activity recognition. Results for any other permissions log nothing.
     */
    private fun logPermissionResult(permissions: Array<String>, grantResults: IntArray) {
        if (Manifest.permission.ACCESS_FINE_LOCATION in permissions) {
            // Below API 29 (Q), any denial logs loc_deny. An empty grantResults counts as all
            // granted, since all() is true on an empty array.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val allGranted = grantResults.all { it != PackageManager.PERMISSION_DENIED }
                if (allGranted) {
                    ServiceRegistry.analyticsService.logEvent(
                            AnalyticsEvent.Type.user_action,
                            "permissions",
                            "onboarding",
                            "tap",
                            "loc_allow")
                } else {
                    ServiceRegistry.analyticsService.logEvent(
                            AnalyticsEvent.Type.user_action,
                            "permissions",
                            "onboarding",
                            "tap",
                            "loc_deny")
                }
            } else {
                // From Q on, the denied count decides: 0 gives loc_allow, 1 or 2 gives
                // loc_partial_allow, and 3 or more gives loc_deny. For example, three results with
                // one denied log loc_partial_allow.
                val deniedPermissions = grantResults.count { it == PackageManager.PERMISSION_DENIED }
                if (deniedPermissions == 0) {
                    ServiceRegistry.analyticsService.logEvent(
                            AnalyticsEvent.Type.user_action,
                            "permissions",
                            "onboarding",
                            "tap",
                            "loc_allow")
                } else if (deniedPermissions < 3) {
                    ServiceRegistry.analyticsService.logEvent(
                            AnalyticsEvent.Type.user_action,
                            "permissions",
                            "onboarding",
                            "tap",
                            "loc_partial_allow")
                } else {
                    ServiceRegistry.analyticsService.logEvent(
                            AnalyticsEvent.Type.user_action,
                            "permissions",
                            "onboarding",
                            "tap",
                            "loc_deny")
                }
            }
        } else if (Manifest.permission.READ_PHONE_STATE in permissions) {
            // Only the first grant result is read, so grantResults must hold at least one entry or
            // this throws ArrayIndexOutOfBoundsException.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ServiceRegistry.analyticsService.logEvent(
                        AnalyticsEvent.Type.user_action,
                        "permissions",
                        "onboarding",
                        "tap",
                        "phone_deny")
            } else {
                ServiceRegistry.analyticsService.logEvent(
                        AnalyticsEvent.Type.user_action,
                        "permissions",
                        "onboarding",
                        "tap",
                        "phone_allow")
            }
        } else if (Manifest.permission.ACTIVITY_RECOGNITION in permissions) {
            // Uses the same first-entry rule as the phone branch.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ServiceRegistry.analyticsService.logEvent(
                        AnalyticsEvent.Type.user_action,
                        "permissions",
                        "onboarding",
                        "tap",
                        "motion_deny")
            } else {
                ServiceRegistry.analyticsService.logEvent(
                        AnalyticsEvent.Type.user_action,
                        "permissions",
                        "onboarding",
                        "tap",
                        "motion_allow")
            }
        }
    }

    /**
     * Nested rather than inner, yet Kotlin lets it read the fragment's private permissionHelper
     * through the fragment reference it holds.
     */
    class PermissionWarnListener(
        private val data: PermissionFragmentViewModel.PermissionCustomDialogUIModel,
        private val fragment: PermissionsFragment
    ) : PermissionManager2.PermissionDialogListener {
        override fun onConfirm() {
            // When isFix is false, the user is sent to app settings; when it is true, the same
            // permissions go back to the view model's onPermissionsSelected.
            if (data.isFix.not()) {
                ServiceRegistry.analyticsService.logEvent(
                        AnalyticsEvent.Type.user_action,
                        "permission_warn",
                        "app_assistance",
                        "tap",
                        "settings_tapped")
                fragment.permissionHelper.openAppSettings(fragment.requireActivity())
            } else {
                ServiceRegistry.analyticsService.logEvent(
                        AnalyticsEvent.Type.user_action,
                        "permission_warn",
                        "app_assistance",
                        "tap",
                        "next_tapped")
                // Skipped silently if the binding has no view model.
                fragment.binding.viewModel?.onPermissionsSelected(data.permissions)
            }

        }

        /**
         * Back only records analytics, and dismissal does nothing at all.
         */
        override fun onCancel2() {
            ServiceRegistry.analyticsService.logEvent(
                    AnalyticsEvent.Type.user_action,
                    "permission_warn",
                    "app_assistance",
                    "tap",
                    "back_tapped")
        }

        override fun onDismiss() {

        }
    }

}
