/*
 * Owns one lazily built prompt of each kind for an activity and routes a DialogDetails to the
 * matching show method. showDialog first calls dismissAll, which closes six prompts: permission,
 * power-save, background-data, battery-optimization, wifi-scan and wifi. It also closes the
 * Bluetooth request dialog. It then dispatches on the type, and types it does not list just
 * dismiss again. Most show methods adapt a DialogPresenter.DialogListener to the caller's
 * DialogListener, mapping cancel to onAction and dismissal to onDismiss. Activity results go to
 * the Bluetooth handler when the request code matches, and otherwise to the location prompt.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentManager
import unnamed.CriticalPropertyType.*

class DialogCoordinator(val activity: BaseActivity, val fragmentManager: FragmentManager, val device: AppBuildInfo, val resourceManager: ResourceProvider) {
    // Every prompt is created on first access and then reused for the life of this coordinator.
    val rateAppDialog by lazy { RatingNavigator(activity, fragmentManager) }
    val psmDialog by lazy { PsmDialog(device) }
    val bgDataDialog by lazy {
        BackgroundDataDialog(device)
    }
    val activityResultHandler by lazy { BluetoothPermissionDialog() }
    val batteryOptimizationDialog by lazy {
        // Only a manufacturer of exactly "xiaomi" on Android 12 or later gets
        // BatteryOptimizationPrompt; every other device gets BatteryOptimizationPrompt2.
        if (!(device.manufacturer == "xiaomi" && device.androidVersion >= 12))
            BatteryOptimizationPrompt2(device)
        else
            BatteryOptimizationPrompt(device)
    }
    val locationDialog by lazy { LocationPermissionPrompt(device) }
    // The provider hands back this coordinator's activity on each call.
    val permissionDialog by lazy { PermissionAssistant(object : PermissionFragmentViewModel.ActivityProvider{
        override fun getActivity(): Activity {
            return activity
        }

    }) }
    val mobileDataDialog by lazy { CellDataPromptDialog(device) }
    val wifiDialog by lazy { WifiPromptDialog() }
    val wifiScanDialog by lazy { WifiScanDialog() }
    val notificationsDialog by lazy { NotificationPromptDialog() }
    val airplaneDialog by lazy { AirplaneDialog() }
    val unsupportedOsDialog by lazy { UnsupportedOsDialog() }
    val autoResetPermissionDialog by lazy { AutoResetPermissionDialog(resourceManager) }
    val appLockDialog by lazy { AppLockDialog() }
    // Only an exact, case-sensitive match on that manufacturer string picks AutoLaunchPopup; every
    // other value gets AutostartPopup.
    val autostartDialog by lazy {
        if (device.manufacturer == "huawei") {
            AutoLaunchPopup(device)
        } else {
            AutostartPopup(device)
        }
    }

    fun showDialog(dialogDetails: DialogDetails) {
        // Runs before every dispatch, so at most one of the prompts that dismissAll closes stays
        // open.
        dismissAll()
        when (dialogDetails.type) {
            PSM -> showPsmDialog(dialogDetails.listener)
            Bg_Data_Restriction -> showBgDataDialog(dialogDetails.listener)
            Battery_Optimization -> showBatteryOptimizationDialog(dialogDetails.listener)
            MobileData -> showMobileDataDialog(dialogDetails.listener)
            Notifications -> showNotificationsDialog(dialogDetails.listener)
            Location_Services -> showLocationDialog(false, dialogDetails.listener)
            Wifi -> showWifiDialog(dialogDetails.listener)
            // Rate_App and Survey bypass this class's wrappers. Bluetooth and Survey ignore the
            // listener.
            Rate_App -> rateAppDialog.showRateUsDialog(dialogDetails.listener)
            Bluetooth -> showBluetoothDialog()
            Wifi_Scanning -> showWifiScanDialog(dialogDetails.listener)
            Survey -> SurveyManager.maybeShowSurvey(activity)
            Airplane -> showAirplaneDialog(dialogDetails.listener)
            UnsupportedOs -> showUnsupportedOsDialog(dialogDetails.listener)
            Permission_Mandatory -> showPermissionDialog(dialogDetails.listener)
            AutoResetPermission -> showAutoResetPermissionDialog(dialogDetails.listener)
            AppLock -> showAppLockDialog(dialogDetails.listener)
            Autostart -> showAutostartDialog(dialogDetails.listener)
            else -> dismissAll()
        }
    }

    // Returns true when the Bluetooth handler's permissionType matches. Otherwise the location
    // prompt's own return value decides whether the result was handled.
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return if (requestCode == activityResultHandler.permissionType) {
            activityResultHandler.onPermissionResult(resultCode, data)
            true
        } else
            locationDialog.onActivityResult(requestCode, resultCode, data, activity)
    }

    // Each call reads a lazy property, so the first dismissAll creates these prompts even if they
    // were never shown. Airplane, notifications, mobile data, unsupported OS, app lock, autostart
    // and auto-reset prompts are not closed here.
    fun dismissAll() {
        dismissPermissionDialog()
        dismissPsmDialog()
        dismissBgDataDialog()
        dismissBatteryOptimizationDialog()
        dismissWifiScanDialog()
        dismissWifiDialog()
        clearPendingRequest()
    }

    fun dismissPsmDialog() {
        // Only the power-save dismissal catches exceptions; the trace is printed and dismissAll
        // carries on with the remaining prompts.
        try {
            psmDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun dismissPermissionDialog() {
        permissionDialog.dismissDialog()
    }

    fun dismissBgDataDialog() {
        bgDataDialog.dismiss()
    }

    fun dismissBatteryOptimizationDialog() {
        batteryOptimizationDialog.dismiss()
    }

    fun dismissWifiScanDialog() {
        wifiScanDialog.dismiss()
    }

    fun dismissWifiDialog() {
        wifiDialog.dismissDialog()
    }

    fun clearPendingRequest() {
        activityResultHandler.dismissDialog()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionDialog.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    fun showBluetoothDialog() {
        activityResultHandler.show(activity)
    }

    fun showAirplaneDialog(listener: DialogListener?) {
        airplaneDialog.show(activity, listener)
    }

    fun showAppLockDialog(listener: DialogListener?) {
        appLockDialog.show(activity, listener)
    }

    fun showAutoResetPermissionDialog(listener: DialogListener?) {
        autoResetPermissionDialog.show(activity, listener)
    }

    fun showAutostartDialog(listener: DialogListener?) {
        // Confirm is ignored; the caller hears cancel as onAction and any dismissal as onDismiss.
        autostartDialog.show(activity, object : DialogPresenter.DialogListener {
            override fun onConfirm() {
                // no-op
            }

            override fun onCancel() {
                listener?.onAction()
            }

            override fun onDismissed() {
                listener?.onDismiss()
            }
        })
    }

    fun showBatteryOptimizationDialog(listener: DialogListener?) {
        // Confirm and dismissal both report onDismiss, and only cancel reports onAction.
        batteryOptimizationDialog.show(activity, object : DialogPresenter.DialogListener {
            override fun onConfirm() {
                listener?.onDismiss()
            }

            override fun onCancel() {
                listener?.onAction()
            }

            override fun onDismissed() {
                listener?.onDismiss()
            }
        })
    }

    fun showBgDataDialog(listener: DialogListener?) {
        bgDataDialog.show(activity, object : DialogPresenter.DialogListener {
            override fun onConfirm() {
                listener?.onDismiss()
            }

            override fun onCancel() {
                listener?.onAction()
            }

            override fun onDismissed() {
                listener?.onDismiss()
            }
        })
    }


    fun showLocationDialog(showImmediately: Boolean, listener: DialogListener?) {
        locationDialog.show(activity, object : DialogPresenter.DialogListener {
            override fun onConfirm() {
                listener?.onDismiss()
            }

            override fun onCancel() {
                listener?.onAction()
            }

            override fun onDismissed() {
                listener?.onDismiss()
            }
        })
    }

    fun showPermissionDialog(listener: DialogListener?) {
        permissionDialog.showPrompt(listener)
    }

    fun showMobileDataDialog(listener: DialogListener?) {
        // Confirm and dismissal close the prompt itself without telling the listener; only cancel
        // reaches it as onAction.
        mobileDataDialog.show(activity, object : DialogPresenter.DialogListener {
            override fun onConfirm() {
                mobileDataDialog.dismiss()
            }

            override fun onCancel() {
                listener?.onAction()
            }

            override fun onDismissed() {
                mobileDataDialog.dismiss()
            }
        })
    }


    fun showNotificationsDialog(listener: DialogListener?) {
        notificationsDialog.showPrompt(activity, listener)
    }

    fun showPsmDialog(listener: DialogListener?) {
        // Confirming or dismissing finishes the whole activity; only cancel reaches the listener.
        psmDialog.show(activity, object : DialogPresenter.DialogListener {
            override fun onConfirm() {
                activity.finish()
            }

            override fun onCancel() {
                listener?.onAction()
            }

            override fun onDismissed() {
                activity.finish()
            }
        })
    }

    fun showWifiDialog(listener: DialogListener?) {
        wifiDialog.showWifiPrompt(activity, listener)
    }

    fun showWifiScanDialog(listener: DialogListener?) {
        wifiScanDialog.show(activity, listener)
    }

    fun showUnsupportedOsDialog(listener: DialogListener?) {
        unsupportedOsDialog.show(activity, listener)
    }
}
