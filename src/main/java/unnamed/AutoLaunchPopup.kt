/*
 * Shows a non-cancelable dialog that offers to open the device's auto-launch settings. The dialog
 * is built once and reused. The first show with a non-null activity builds and stores it, later
 * calls only re-show it if hidden, and a null activity does nothing.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.earnix.android.drive_it.R

class AutoLaunchPopup(val device: AppBuildInfo) : DialogPresenter {

    var dialog: AlertDialog? = null

    override fun show(activity: Activity?, listener: DialogPresenter.DialogListener?) {
        activity?.let {

            // The buttons capture the activity and listener of the first call, so a listener
            // passed on a later call is never notified.
            dialog?.let { dialog ->
                if (!dialog.isShowing) {
                    dialog.show()
                }
            } ?: let {
                val builder = AlertDialogBuilder(activity, true)
                builder.setCancelable(false)
                builder.setTitle(R.string.autolaunch_popup_title)
                builder.setMessage(R.string.autolaunch_popup_option_text)
                builder.setNegativeButton(R.string.compliance_popup_button_got_it) { dialog, _ ->
                    dialog.dismiss()
                    listener?.onDismissed()
                }
                builder.setPositiveButton(R.string.common_settings_button) { dialog, _ ->
                    dialog?.dismiss()
                    // Records that the settings were opened before opening them, then reports
                    // onCancel rather than onDismissed.
                    device.setAutoLaunchSettingsOpened(true)
                    device.openAutoLaunchSettings(activity)
                    listener?.onCancel()
                }
                this@AutoLaunchPopup.dialog = builder.create()
                this@AutoLaunchPopup.dialog?.show()
                this@AutoLaunchPopup.dialog?.window?.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    override fun dismiss() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }
}
