/*
 * Shows a non-cancellable alert, built from string resources, telling the user the Android version
 * is unsupported, and notifies an optional DialogListener when it closes.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.earnix.android.drive_it.R

class UnsupportedOsDialog {
    var dialog: AlertDialog? = null

    /**
     * Shows the dialog and stores it in dialog. Cancelling is disabled, so OK is the expected way
     * out, and both paths notify vi.
     */
    fun show(context: Activity, vi: DialogListener?) {

        val alertDialogBuilder = AlertDialogBuilder(context, true)
                .setTitle(context.resources.getText(R.string.main_screen_home_popup_unsupported_os_android_title).toString())
                .setMessage(context.getResources().getString(R.string.main_screen_home_popup_unsupported_os_android_text))
                .setCancelable(false)
                .setOnCancelListener { dialog -> onCancelled(vi, dialog) }
                .setPositiveButton(context.getResources().getString(R.string.common_ok_button)) { dialog, id -> onOkClicked(vi, dialog, id) }

        dialog = alertDialogBuilder.show()


    }

    companion object {

        /**
         * With setCancelable(false) this runs only if the dialog is cancelled in code. The dialog
         * is already closing then, so it only notifies.
         */
        fun onCancelled(vi: DialogListener?, dialog: DialogInterface) {
            vi?.onDismiss()
        }

        fun onOkClicked(vi: DialogListener?, dialog: DialogInterface, id: Int) {
            // Dismisses first, so the dialog is gone before the listener reacts.
            dialog.dismiss()
            vi?.onDismiss()
        }
    }
}
