/*
 * Runs a multi-step permission prompt on the provider's activity. showPrompt shows a
 * missing-permissions dialog built from the checker's next state. Confirming it queues the
 * requested types and calls processNextRequest, which passes each checker state to
 * handlePromptAction. That method starts a runtime request, shows the background-location
 * explanation, or opens app settings. onRequestPermissionsResult logs analytics, removes the
 * answered types from the queue, and continues until the queue is empty, then fires the one-shot
 * dismiss listener. The permissions source is chosen by SDK level during construction.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.os.Build
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.PermissionRequest.PermissionType.*
import unnamed.PermissionRequester.PermissionsSource

class PermissionAssistant(private val provider: PermissionFragmentViewModel.ActivityProvider) {
    /**
     * Types queued in the current round. showPrompt does nothing while this list is non-empty, and
     * onRequestPermissionsResult removes entries from it.
     */
    private val pendingRequests: MutableList<PermissionRequest.PermissionType> = ArrayList()
    private val permissionRouter: PermissionManager2 = PermissionManager2.getInstance()
    /**
     * Set while the background-location explanation dialog is pending. While set, a state headed
     * by the background-location type is requested directly instead of reopening that dialog.
     */
    private val pending = AtomicBoolean()
    private var dialog: Dialog? = null
    /**
     * Assigned in init, which runs before any call to getChecker can read it.
     */
    private lateinit var permissionsSource: PermissionsSource
    private var dismissListener: DialogListener? = null
    /**
     * Lazy because this declaration comes before init. An eager PermissionRequester would read
     * permissionsSource before init assigns it and throw UninitializedPropertyAccessException.
     */
    private val checkerLazy = lazy {
        PermissionRequester(
            provider.getActivity(),
            permissionsSource
        )
    }

    init {
        permissionsSource = createPermissionsSource(provider.getActivity())
        permissionsSource.refresh()
    }

    fun dismissDialog() {
        val current = dialog
        if (current?.isShowing == true) {
            current.dismiss()
        }
    }

    /**
     * Returns the type of every request, in order. When both foreground-only and background-only
     * location are present, the foreground entry's canRequestNow decides: true keeps foreground
     * and drops background, false does the reverse. For example, [FG, BG, Phone] with FG
     * requestable becomes [FG, Phone].
     */
    fun collectPermissions(list: List<PermissionRequest>): List<PermissionRequest.PermissionType> {
        val all = list.map { it.type }.toMutableList()
        // When both location parts are missing, keep only the one that applies
        if (all.contains(Only_FG_Location_Permission) && all.contains(Only_BG_Location_Permission)) {
            for (p in list) {
                if (p.type == Only_FG_Location_Permission) {
                    if (p.canRequestNow()) {
                        all.remove(Only_BG_Location_Permission)
                    } else {
                        all.remove(Only_FG_Location_Permission)
                    }
                }
            }
        }
        return all
    }

    /**
     * Routes one checker state. AllDone clears the queue and fires the dismiss listener. CustomFix
     * and System request the first permission. CustomSettings opens app settings. Any other type
     * does nothing.
     */
    fun handlePromptAction(state: PermissionDialogEntity) {
        if (state.type == PermissionDialogEntity.PermissionType.AllDone) {
            pendingRequests.clear()
            notifyDismissed()
            return
        }
        // A state with no permissions is ignored, and the dismiss listener stays registered.
        if (state.persmissions.isEmpty()) return
        when (state.type) {
            PermissionDialogEntity.PermissionType.CustomFix, PermissionDialogEntity.PermissionType.System -> {
                val head = state.persmissions.first()
                // The first time, the background-location type goes through the explanation
                // dialog; while that dialog is pending, it is requested directly.
                if (head.type == Only_BG_Location_Permission && !pending.get()) {
                    requestBackgroundLocation(provider.getActivity())
                } else {
                    requestPermission(head.type)
                }
                ServiceRegistry.instance.getAnalyticsService().logEvent(
                    AnalyticsEvent.Type.user_action, "permission_warn",
                    "app_assistance", "tap", "next_tapped"
                )
            }
            PermissionDialogEntity.PermissionType.CustomSettings -> {
                // Dropping the type keeps the queue from waiting on a permission that the user
                // must now grant in settings.
                pendingRequests.remove(state.persmissions.first().type)
                ServiceRegistry.instance.getAnalyticsService().logEvent(
                    AnalyticsEvent.Type.user_action, "permission_warn",
                    "app_assistance", "tap", "settings_tapped"
                )
                PermissionManager2.getInstance().openAppSettings(provider.getActivity())
                // The listener gets onAction and is then cleared, so a later notifyDismissed does
                // not call it again.
                val l = dismissListener
                l?.onAction()
                dismissListener = null
            }
            else -> {}
        }
    }

    /**
     * One-shot: the listener is cleared after the call, so repeated dismissals notify it once at
     * most.
     */
    fun notifyDismissed() {
        val l = dismissListener
        l?.onDismiss()
        dismissListener = null
    }

    /**
     * Each type named in the result leaves the queue whether it was granted or denied. The flow
     * then moves to the next state, or ends and notifies the listener once nothing is pending.
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        reportPermissionResult(permissions.toList(), grantResults)

        // Permission strings that toPermissionType does not map are skipped.
        val granted = permissions.toList().mapNotNull { PermissionRequester.toPermissionType(it) }
        pendingRequests.removeAll(granted)
        if (pendingRequests.isNotEmpty()) {
            processNextRequest()
        } else {
            notifyDismissed()
        }
    }

    fun getChecker(): PermissionRequester = checkerLazy.value

    /**
     * Checks the newest SDK level first, so API 31 and 32 get PermissionsManager, and anything
     * below Q gets PermissionManager.
     */
    fun createPermissionsSource(activity: Activity): PermissionsSource {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> NotificationPermissionList(activity)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> PermissionsManager(activity)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> LocationPermissionChecker(activity)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> PermissionRequestUnit(activity)
            else -> PermissionManager(activity)
        }
    }

    /**
     * Logs one onboarding analytics event, chosen by the first matching permission in the order
     * location, phone, activity recognition. A result value of -1 means denied.
     */
    fun reportPermissionResult(
        permissions: List<String>,
        grantResults: IntArray
    ) {
        if (permissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later, location results are graded by how many were denied: none means
                // allow, one or two means partial allow, and three or more means deny.
                val denies = grantResults.count { it == -1 }
                if (denies == 0) {
                    ServiceRegistry.instance.getAnalyticsService().logEvent(
                        AnalyticsEvent.Type.user_action, "home", "onboarding",
                        "tap", "loc_allow"
                    )
                } else if (denies < 3) {
                    ServiceRegistry.instance.getAnalyticsService().logEvent(
                        AnalyticsEvent.Type.user_action, "home", "onboarding",
                        "tap", "loc_partial_allow"
                    )
                } else {
                    ServiceRegistry.instance.getAnalyticsService().logEvent(
                        AnalyticsEvent.Type.user_action, "home", "onboarding",
                        "tap", "loc_deny"
                    )
                }
            } else if (grantResults.contains(-1)) {
                ServiceRegistry.instance.getAnalyticsService().logEvent(
                    AnalyticsEvent.Type.user_action, "home", "onboarding",
                    "tap", "loc_deny"
                )
            } else {
                ServiceRegistry.instance.getAnalyticsService().logEvent(
                    AnalyticsEvent.Type.user_action, "home", "onboarding",
                    "tap", "loc_allow"
                )
            }
        } else if (permissions.contains("android.permission.READ_PHONE_STATE")) {
            // For phone state and activity recognition, only the first result decides allow or
            // deny.
            if (grantResults[0] == -1) {
                ServiceRegistry.instance.getAnalyticsService().logEvent(
                    AnalyticsEvent.Type.user_action, "home", "onboarding",
                    "tap", "phone_deny"
                )
            } else {
                ServiceRegistry.instance.getAnalyticsService().logEvent(
                    AnalyticsEvent.Type.user_action, "home", "onboarding",
                    "tap", "phone_allow"
                )
            }
        } else if (permissions.contains("android.permission.ACTIVITY_RECOGNITION")) {
            if (grantResults[0] == -1) {
                ServiceRegistry.instance.getAnalyticsService().logEvent(
                    AnalyticsEvent.Type.user_action, "home", "onboarding",
                    "tap", "motion_deny"
                )
            } else {
                ServiceRegistry.instance.getAnalyticsService().logEvent(
                    AnalyticsEvent.Type.user_action, "home", "onboarding",
                    "tap", "motion_allow"
                )
            }
        }
    }

    /**
     * Continues the flow by feeding the checker's next state into handlePromptAction.
     */
    fun processNextRequest() {
        handlePromptAction(getChecker().nextState())
    }

    /**
     * Confirming the dialog clears the pending flag and requests the background-location type.
     * Cancelling or dismissing it leaves the flag set, so a later state with that type is
     * requested directly.
     */
    fun requestBackgroundLocation(activity: Activity) {
        pending.set(true)
        PermissionManager2.getInstance().showAndroid11PermissionDialog(
            activity,
            object : PermissionManager2.PermissionDialogListener {
                override fun onConfirm() {
                    pending.set(false)
                    requestPermission(Only_BG_Location_Permission)
                }

                override fun onCancel2() {}
                override fun onDismiss() {}
            }
        )
    }

    /**
     * Does nothing while a round is in progress. Otherwise it replaces the listener and closes any
     * dialog already showing. The dialog displays the filtered types from collectPermissions, but
     * confirming uses the full unfiltered state list.
     */
    fun showPrompt(listener: DialogListener?) {
        if (pendingRequests.isNotEmpty()) return
        dismissListener = listener
        val activity = provider.getActivity()
        dismissDialog()
        val list: List<PermissionRequest> = getChecker().nextState().persmissions
        val permissions = collectPermissions(list)
        dialog = PermissionManager2.getInstance().buildMissingPermissionDialog(
            activity,
            permissions,
            false,
            -1,
            false,
            object : PermissionManager2.PermissionDialogListener {
                // Types are queued only when the first request can be made now. processNextRequest
                // runs either way, so a state that needs settings still goes through
                // handlePromptAction.
                override fun onConfirm() {
                    val head = list.first()
                    if (head.canRequestNow()) {
                        getChecker().enqueuePermissions(list.map { it.type }.toMutableList())
                        pendingRequests.addAll(list.map { it.type }.toMutableList())
                    }
                    processNextRequest()
                }

                override fun onCancel2() {}
                // Dismissing this dialog logs an analytics event and finishes the activity.
                override fun onDismiss() {
                    ServiceRegistry.instance.getAnalyticsService().logEvent(
                        AnalyticsEvent.Type.user_action, "permission_warn",
                        "app_assistance", "tap", "exit_app"
                    )
                    activity.finish()
                }
            }
        )
        ServiceRegistry.instance.getAnalyticsService().logEvent(
            AnalyticsEvent.Type.app_action, "home",
            "app_assistance", "prompt", "permission_warn_appeared"
        )
    }

    /**
     * Each type maps to exactly one router call, as listed below; any type not listed does
     * nothing.
     */
    fun requestPermission(type: PermissionRequest.PermissionType) {
        when (type) {
            Only_FG_Location_Permission ->
                permissionRouter.requestFineAndCoarseLocation(provider.getActivity())

            Only_BG_Location_Permission ->
                permissionRouter.requestActivityRecognition(provider.getActivity())

            Full_Location_Permission ->
                permissionRouter.requestLocationAndActivity(provider.getActivity())

            Phone_Permission ->
                permissionRouter.requestPhoneState(provider.getActivity())

            Activity_Permission ->
                permissionRouter.requestBackgroundLocation(provider.getActivity())

            Nearby_Devices_Permission ->
                permissionRouter.requestForegroundLocation(provider.getActivity())

            Post_Notification_Permission ->
                permissionRouter.requestNearbyDevices(provider.getActivity())

            else -> {}
        }
    }
}
