/*
 * Shows a non-cancelable alert that asks the user to allow Bluetooth. Deny only closes it. Allow
 * closes it and calls PermissionHelper.requestPermission with the Bluetooth ordinal. The shown
 * dialog is kept so dismissDialog can close it from outside. onPermissionResult takes a result
 * code and records an allow or deny analytics event for it.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.earnix.android.drive_it.R

class BluetoothPermissionDialog {

    /**
     * Ordinal of the enum constant, so reordering CriticalPropertyType changes the value passed to
     * PermissionHelper.
     */
    val permissionType = CriticalPropertyType.Bluetooth.ordinal

    /**
     * Null until show is first called; each call to show replaces it with the newly shown dialog.
     */
    private var dialog: AlertDialog? = null

    fun show(context: Activity) {
        val message = context.resources.getText(R.string.bluetooth_popup_title)

        // Because the dialog is set not cancelable, back presses and outside touches do not close
        // it, so the user must pick a button; onCancel is left empty.
        dialog = AlertDialogBuilder(context, true)
                .setTitle(message.toString())
                .setMessage(context.resources.getString(R.string.bluetooth_popup_text))
                .setCancelable(false)
                .setOnCancelListener { di -> onCancel(di) }
                .setNegativeButton(context.resources.getString(R.string.common_button_cancel)) { di, i -> onDenyClicked(di, i) }
                .setPositiveButton(context.resources.getString(R.string.battery_optimisation_popup_positive_button)) { di, i ->
                    onAllowClicked(context, this, di, i)
                }.show()
    }

    /**
     * Does nothing if show was never called or the dialog is already hidden.
     */
    fun dismissDialog() {
        dialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * Only RESULT_OK is tracked as allow; any other code, including a canceled result, is tracked
     * as deny. The data intent is not read.
     */
    fun onPermissionResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            ServiceRegistry.instance.analyticsService.trackEvent(AnalyticsEvent.user_action, "bt_dialog", "app_assistance", "tap", "allow_tapped")
        } else {
            ServiceRegistry.instance.analyticsService.trackEvent(AnalyticsEvent.user_action, "bt_dialog", "app_assistance", "tap", "deny_tapped")
        }
    }

    private companion object {

        private fun onCancel(di: DialogInterface) {
        }

        private fun onDenyClicked(di: DialogInterface, i: Int) {
            di.dismiss()
        }

        private fun onAllowClicked(context: Activity, dialog: BluetoothPermissionDialog, di: DialogInterface, i: Int) {
            di.dismiss()
            // The dialog is dismissed first, then the request is made with the ordinal held in
            // permissionType.
            PermissionHelper.requestPermission(context, dialog.permissionType, null)
        }
    }
}
