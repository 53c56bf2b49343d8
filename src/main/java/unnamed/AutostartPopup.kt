/*
 * Shows a dialog about autostart that cannot be cancelled and has two buttons. One button
 * dismisses it and reports onDismissed. The other dismisses it, records on the AppBuildInfo that
 * autostart settings were opened, opens those settings and reports onCancel. The shown dialog is
 * kept in a field so dismiss() can close it later.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.earnix.android.drive_it.R

class AutostartPopup(private val device: AppBuildInfo) : DialogPresenter {
    private var dialog: AlertDialog? = null

    override fun show(activity: Activity?, listener: DialogPresenter.DialogListener?) {
        // A null activity shows nothing and leaves the dialog field unchanged, so the listener is
        // never called.
        activity?.let {
            val builder: AlertDialogBuilder = AlertDialogBuilder(it, true)
            builder.setCancelable(false)
            builder.setTitle(R.string.autostart_popup_title)
            builder.setMessage(R.string.autostart_popup_option_text)
            builder.setPositiveButton(R.string.compliance_popup_button_got_it) { dialog, which ->
                onGotItClicked(listener, dialog, which)
            }
            builder.setNegativeButton(R.string.common_settings_button) { dialog, which ->
                onSettingsClicked(this, it, listener, dialog, which)
            }
            dialog = builder.show()
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun dismiss() {
        dialog?.let { d ->
            if (d.isShowing) {
                d.dismiss()
            }
        }
    }

    companion object {
        private fun onGotItClicked(listener: DialogPresenter.DialogListener?, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            listener?.onDismissed()
        }

        private fun onSettingsClicked(
            autostartPopup: AutostartPopup,
            activity: Activity,
            listener: DialogPresenter.DialogListener?,
            dialog: DialogInterface?,
            which: Int
        ) {
            dialog?.dismiss()
            // The flag is recorded before the settings screen opens, and onCancel is reported
            // last.
            autostartPopup.device.setAutostartSettingsOpened(true)
            PermissionHelper.openAutostartSettings(activity, null)
            listener?.onCancel()
        }
    }
}
