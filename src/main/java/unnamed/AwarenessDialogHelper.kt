/*
 * Shows a non-cancelable alert with a title, a message and one OK button, and reports its
 * lifecycle to an optional listener. showDialog builds and shows the dialog and then calls
 * onShown, so the listener must be set first to hear it. Tapping OK cancels the dialog, which also
 * dismisses it and so reaches onDismissed through the dismiss listener.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.earnix.android.drive_it.R

open class AwarenessDialogHelper {
    interface Listener {
        // called after dialog can already be seen
        fun onShown()

        // called after dialog is closed
        fun onDismissed()
    }

    private var alertDialog: AlertDialog? = null
    private var listener: Listener? = null

    fun dismissDialog() {
        if (this.alertDialog != null && this.alertDialog!!.isShowing) {
            this.alertDialog!!.dismiss()
        }
    }

    fun showDialog(
        activity: Activity?, title: String,
        message: String
    ) {
        // A null activity returns early, so nothing is shown and onShown is not called.
        if (activity == null) {
            return
        }

        this.alertDialog = AlertDialogBuilder(activity, true)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setOnDismissListener(
                DialogInterface.OnDismissListener { dialog: DialogInterface -> this.onDialogDismissed(dialog) })
            .setPositiveButton(
                R.string.common_ok_button,
                DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> this.onOkClicked(dialog, which) })
            .show()

        listener?.onShown()
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        notifyDismissed()
    }

    private fun onOkClicked(dialog: DialogInterface, which: Int) {
        // cancel() also dismisses the dialog, which triggers onDialogDismissed and the listener's
        // onDismissed.
        dialog.cancel()
    }

    /**
     * Public, so callers can report a dismissal to the listener without the dialog closing.
     */
    fun notifyDismissed() {
        listener?.onDismissed()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }
}
