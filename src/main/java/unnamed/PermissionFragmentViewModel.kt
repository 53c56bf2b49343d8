/*
 * Drives a permission wizard and the on/off state of each permission switch. A permissions source
 * chosen by SDK level feeds refreshSwitches, and PermissionRequester turns queued permissions into
 * PermissionDialogEntity steps, which showDialog maps onto LiveData events for the system,
 * location, generic or custom dialogs. Lifecycle and result callbacks each hide the current
 * prompt, ask for the next state and go on. An AllDone step stores the wizard flag and fires
 * doneEvent once, and dialogShowing blocks a second system prompt until a result arrives.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.PermissionsFragment.PromptStep

class PermissionFragmentViewModel(
    private val provider: ActivityProvider
) : DisposableController() {

    private val TAG = "PermissionFragmentViewModel"

    /**
     * Picked once at construction; it must be declared before requestHelper, which receives it
     * during initialisation.
     */
    private val permissionManager: PermissionRequester.PermissionsSource = createPermissionManager()
    private val requestHelper = PermissionRequester(
        provider.getActivity(),
        permissionManager
    )

    /**
     * Each switch holds hasRequestsFor for its permission type and is written only in
     * refreshSwitches.
     */
    val locationSwitch = MutableLiveData<Boolean>()
    val phoneSwitch = MutableLiveData<Boolean>()
    val activitySwitch = MutableLiveData<Boolean>()
    val nearbySwitch = MutableLiveData<Boolean>()
    val notificationSwitch = MutableLiveData<Boolean>()
    /**
     * One-shot events for prompt steps, dialog types, custom dialogs and completion.
     */
    val dialogState = SingleLiveEvent<PromptStep>()
    val dialogType = SingleLiveEvent<PermissionType>()
    val customDialogs = SingleLiveEvent<PermissionCustomDialogUIModel>()
    val doneEvent = SingleLiveEvent<Void>()

    /**
     * True while a system or generic prompt is up; showDialog skips System steps until
     * onRequestPermissionsResult clears it.
     */
    private val dialogShowing = AtomicBoolean(false)
    /**
     * Set in onResumed; once true, results and settings refreshes go straight on to the next
     * dialog.
     */
    private val pendingRefresh = AtomicBoolean()

    /**
     * Set to the permission a prompt is about, and cleared when its result arrives.
     */
    private var selectedPermission: PermissionRequest.PermissionType? = null

    /**
     * Set when AllDone is first handled, so the wizard completes once even when a later result or
     * the pause that follows the navigation reaches AllDone again.
     */
    private val wizardDone = AtomicBoolean()

    fun onRefresh() {
        permissionManager.refresh()
        refreshSwitches()
    }

    fun onResumed() {
        // Marked before showing the next dialog, so later results keep the wizard moving.
        pendingRefresh.set(true)
        refreshSwitches()
        showNextDialog()
    }

    fun onPermissionsSelected(list: List<PermissionRequest.PermissionType>) {
        // Queued first, so showNextDialog sees the new permissions.
        requestHelper.enqueuePermissions(list)
        showNextDialog()
    }

    fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        // Flags are cleared before the result is fed in, so the next System step is not blocked by
        // the prompt that just closed.
        dialogShowing.set(false)
        selectedPermission = null
        refreshSwitchersDelayed()

        requestHelper.onPermissionResult(permissions, grantResults)

        dialogState.value = PromptStep.Hide
        // A true result means AllDone was reached and the wizard finished, so no further dialog is
        // shown.
        val handled = handleDialogResult(requestHelper.nextState())
        // Goes on to the next dialog only after a resume has happened, or when a coarse and fine
        // pair came back with both granted, and only if the wizard did not finish here.
        if (!handled && (pendingRefresh.get() || isCoarseAndFineGranted(
                permissions,
                grantResults
            ))
        ) {
            showNextDialog()
        }
    }


    fun onSettingsRefresh() {
        dialogState.value = PromptStep.Hide
        // Takes the same path as a permission result, without feeding a result into requestHelper.
        val handled = handleDialogResult(requestHelper.nextState())
        if (!handled && pendingRefresh.get()) {
            showNextDialog()
        }
    }

    fun onPhoneSwitch(switch: View) {
        // Only a switch that is turned on and clickable asks for the permission; turning one off
        // only refreshes after the delay, resetting it from hasRequestsFor. The cast throws for a
        // view that is not a CompoundButton.
        if ((switch as CompoundButton).isChecked && switch.isClickable) {
            showDialog(requestHelper.requestPermissionState(PermissionRequest.PermissionType.Phone_Permission))
        }
        refreshSwitchersDelayed()
    }

    fun onActivitySwitch(switch: View) {
        if ((switch as CompoundButton).isChecked && switch.isClickable) {
            showDialog(requestHelper.requestPermissionState(PermissionRequest.PermissionType.Activity_Permission))
        }
        refreshSwitchersDelayed()
    }

    fun onFullLocationSwitch(switch: View) {
        if ((switch as CompoundButton).isChecked && switch.isClickable) {
            showDialog(requestHelper.requestPermissionState(PermissionRequest.PermissionType.Full_Location_Permission))
        }
        refreshSwitchersDelayed()
    }

    fun onNearbyDevicesSwitch(switch: View) {
        if ((switch as CompoundButton).isChecked && switch.isClickable) {
            showDialog(requestHelper.requestPermissionState(PermissionRequest.PermissionType.Nearby_Devices_Permission))
        }
        refreshSwitchersDelayed()
    }

    fun onPostNotificationSwitch(switch: View) {
        if ((switch as CompoundButton).isChecked && switch.isClickable) {
            showDialog(requestHelper.requestPermissionState(PermissionRequest.PermissionType.Post_Notification_Permission))
        }
        refreshSwitchersDelayed()
    }

    /**
     * Build.VERSION_CODES Q, S and TIRAMISU are API levels 29, 31 and 33.
     */
    val isAndroid10OrHigher: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    val isAndroid12OrHigher: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    val isAndroid13OrHigher: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * The highest matching level wins: SDK 33 and above gives NotificationPermissionList, 31 or 32
     * gives PermissionsManager, 30 gives LocationPermissionChecker, 29 gives
     * PermissionRequestUnit, and lower levels give PermissionManager.
     */
    private fun createPermissionManager(): PermissionRequester.PermissionsSource {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                return NotificationPermissionList(
                    provider.getActivity()
                )
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                return PermissionsManager(
                    provider.getActivity()
                )
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                return LocationPermissionChecker(
                    provider.getActivity()
                )
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                return PermissionRequestUnit(
                    provider.getActivity()
                )
            }

            else -> return PermissionManager(
                provider.getActivity()
            )
        }
    }

    fun refreshSwitchersDelayed() {
        // Runs on the main thread after 50 ms, and is cancelled with viewModelScope if the view
        // model is cleared first.
        viewModelScope.launch(Dispatchers.Main) {
            delay(50)
            refreshSwitches()
        }
    }

    fun refreshSwitches() {
        activitySwitch.value =
            permissionManager.hasRequestsFor(PermissionRequest.PermissionType.Activity_Permission)

        phoneSwitch.value =
            permissionManager.hasRequestsFor(PermissionRequest.PermissionType.Phone_Permission)

        locationSwitch.value =
            permissionManager.hasRequestsFor(PermissionRequest.PermissionType.Full_Location_Permission)

        // Below Android 12 and 13 respectively, the nearby and notification switches get no value
        // at all.
        if (isAndroid12OrHigher) {
            nearbySwitch.value =
                permissionManager.hasRequestsFor(PermissionRequest.PermissionType.Nearby_Devices_Permission)
        }
        if (isAndroid13OrHigher) {
            notificationSwitch.value =
                permissionManager.hasRequestsFor(PermissionRequest.PermissionType.Post_Notification_Permission)
        }
    }

    private fun markWizardDone() {
        saveWizardFlag(true)
    }

    /**
     * @return true if fully handled
     */
    private fun handleDialogResult(dialog: PermissionDialogEntity): Boolean {

        when (dialog.type) {
            PermissionDialogEntity.PermissionType.AllDone -> {
                // compareAndSet lets the flag save and doneEvent run once, while every AllDone
                // still returns true so callers stop.
                if (wizardDone.compareAndSet(false, true)) {
                    markWizardDone()
                    doneEvent.call()
                }
                return true
            }

            else -> {}
        }
        return false

    }

    private fun showNextDialog() {
        showDialog(requestHelper.nextState())
    }

    fun handleDialogState() {
        // Consumes the pending prompt step: for any step it hides the prompt and marks a dialog as
        // showing, but it sets a permission and dialog type only for the two location steps.
        val userState = dialogState.value
        dialogState.value = PromptStep.Hide
        dialogShowing.set(true)

        when (userState) {

            PromptStep.LocatoinFull -> {
                selectedPermission = PermissionRequest.PermissionType.Full_Location_Permission
                dialogType.value = PermissionType.LocationFull
            }

            PromptStep.LocatoinBg -> {
                selectedPermission = PermissionRequest.PermissionType.Only_BG_Location_Permission
                dialogType.value = PermissionType.LocationBg
            }

            else -> {

            }
        }
    }

    private fun groupPermissions(permissions: List<PermissionRequest>): List<PermissionRequest.PermissionType> {
        // The LinkedHashMap keeps first-seen order and folds repeats, so [FG, Phone, BG, FG] gives
        // [FG, Phone, BG], and the location rule below then leaves [Phone, BG].
        val result = LinkedHashMap<PermissionRequest.PermissionType, MutableList<PermissionRequest>>()


        for (p in permissions) {
            result.getOrPut(p.type) { ArrayList() }.add(p)
        }
        val values = result.keys.toMutableList()

        // when both foreground and background location are requested, only background is kept
        if (values.contains(PermissionRequest.PermissionType.Only_FG_Location_Permission) &&
            values.contains(PermissionRequest.PermissionType.Only_BG_Location_Permission)
        ) {
            values.remove(PermissionRequest.PermissionType.Only_FG_Location_Permission)
        }
        return values
    }

    private fun showDialog(dialog: PermissionDialogEntity) {
        // The prompt is hidden before any new step is chosen; an AllDone step ends here.
        dialogState.value = PromptStep.Hide

        if (!handleDialogResult(dialog)) {
            if (dialog.persmissions.isEmpty()) {
                // nothing to handle
            } else if (dialog.type == PermissionDialogEntity.PermissionType.System) {

                // A System step is dropped, not queued, while another prompt is up.
                if (dialogShowing.get()) {
                    return
                }

                // only the first pending permission is handled
                val permission = dialog.persmissions.first()

                // Foreground location goes straight to a dialog type. Background location, and
                // full location from Android 10, only post a prompt step and leave dialogShowing
                // for handleDialogState to set. Any other type, including full location below
                // Android 10, takes the generic path.
                if (permission.type == PermissionRequest.PermissionType.Only_FG_Location_Permission) {
                    dialogShowing.set(true)
                    selectedPermission = permission.type
                    dialogType.value = PermissionType.mapPermission(permission.type)

                } else if (permission.type == PermissionRequest.PermissionType.Only_BG_Location_Permission) {
                    // handle BG
                    dialogState.value = PromptStep.LocatoinBg

                } else if (permission.type == PermissionRequest.PermissionType.Full_Location_Permission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // handle full location
                    dialogState.value = PromptStep.LocatoinFull
                } else {
                    // handle any generic dialog
                    dialogShowing.set(true)
                    dialogState.value = PromptStep.Generic
                    selectedPermission = permission.type
                    dialogType.value = PermissionType.mapPermission(permission.type)
                }
            } else if (dialog.type == PermissionDialogEntity.PermissionType.CustomFix) {

                // CustomFix and CustomSettings differ only in isFix; any other entity type with
                // permissions does nothing.
                customDialogs.value = PermissionCustomDialogUIModel(
                    // group permissions
                    groupPermissions(dialog.persmissions),
                    // isFix
                    true
                )
                // show custom dialog
            } else if (dialog.type == PermissionDialogEntity.PermissionType.CustomSettings) {


                customDialogs.value = PermissionCustomDialogUIModel(
                    // group permissions
                    groupPermissions(dialog.persmissions),
                    // isFix
                    false
                )
                // show custom dialog
            }
        }
    }

    /**
     * Whether exactly [Manifest.permission.ACCESS_COARSE_LOCATION] and
     * [Manifest.permission.ACCESS_FINE_LOCATION] were requested and both granted.
     */
    private fun isCoarseAndFineGranted(
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // Size 2 plus both names means exactly that pair, in either order; the grant checks read
        // the first two results by position.
        return permissions.size == 2
                && permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                && permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
    }

    class ViewModelFactory(private val provider: ActivityProvider) : ViewModelProvider.Factory {


        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds this view model whatever modelClass is asked for; the cast is unchecked.
            return PermissionFragmentViewModel(provider) as T
        }

    }

    /**
     * Read-only views of the mutable fields above.
     */
    val locationSwitchState: LiveData<Boolean>
        get() = locationSwitch

    val phoneSwitchState: LiveData<Boolean>
        get() = phoneSwitch

    val activitySwitchState: LiveData<Boolean>
        get() = activitySwitch

    val nearbySwitchState: LiveData<Boolean>
        get() = nearbySwitch

    val notificationSwitchState: LiveData<Boolean>
        get() = notificationSwitch

    val customDialogsState: LiveData<PermissionCustomDialogUIModel>
        get() = customDialogs

    val dialogStateLd: LiveData<PromptStep>
        get() = dialogState

    val dialogTypeEvent: LiveData<PermissionType>
        get() = dialogType

    val doneEventEntity: LiveData<Void>
        get() = doneEvent

    /**
     * Called at construction, both for requestHelper and for the chosen permissions source.
     */
    interface ActivityProvider {
        fun getActivity(): Activity
    }

    fun saveWizardFlag(value: Boolean) {
        // Stored under the key wiz_do in the app settings.
        AppContainer.getInstance().getStorage().getSettings()
            .putBoolean("wiz_do", value, false)
    }

    enum class PermissionType {
        LocationFull,
        LocationFg,
        LocationBg,
        PhoneUse,
        PhysicalActivity,
        BlueTooth,
        Storage,
        Notification;


        companion object {
            /**
             * The when covers every source type, so each one maps; nearby devices becomes
             * BlueTooth.
             */
            fun mapPermission(src: PermissionRequest.PermissionType): PermissionType {
                return when (src) {
                    PermissionRequest.PermissionType.Full_Location_Permission -> LocationFull
                    PermissionRequest.PermissionType.Only_FG_Location_Permission -> LocationFg
                    PermissionRequest.PermissionType.Only_BG_Location_Permission -> LocationBg
                    PermissionRequest.PermissionType.Phone_Permission -> PhoneUse
                    PermissionRequest.PermissionType.Activity_Permission -> PhysicalActivity
                    PermissionRequest.PermissionType.Storage -> Storage
                    PermissionRequest.PermissionType.Nearby_Devices_Permission -> BlueTooth
                    PermissionRequest.PermissionType.Post_Notification_Permission -> Notification
                }

            }
        }
    }

    /**
     * Built by showDialog with grouped permission types; isFix is true for CustomFix and false for
     * CustomSettings.
     */
    data class PermissionCustomDialogUIModel(
        val permissions: List<PermissionRequest.PermissionType>,
        val isFix: Boolean
    )
}
