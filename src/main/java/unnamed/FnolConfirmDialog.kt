/*
 * Shows a modal confirmation dialog whose message depends on a ConfirmStatus. When OK is tapped,
 * the dialog is dismissed and the same status is reported to the CrashConfirmationView given at
 * construction. showConfirmation builds and displays a fresh Dialog on each call, and the
 * companion helper handles the click.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.pririvia.sdk.model.crash.ConfirmStatus

internal class FnolConfirmDialog internal constructor(private val mIFnolManager: CrashConfirmationView) {

    companion object {
        /**
         * Dismisses before notifying the view; the clicked View argument is not read.
         */
        private fun onConfirmClick(dialog: Dialog, fnolConfirmDialog: FnolConfirmDialog, confirmStatus: ConfirmStatus, v: View) {
            dialog.dismiss()
            fnolConfirmDialog.mIFnolManager.showConfirmStatus(confirmStatus)
        }
    }

    fun showConfirmation(context: Context, confirmStatus: ConfirmStatus) {

        val dialog = Dialog(context, android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps cannot close it, so closing relies on the tv_ok listener
        // below.
        dialog.setCancelable(false)
        dialog.setContentView(com.earnix.android.drive_it.R.layout.fnol_confirmed)
        // A transparent window background leaves only the fnol_confirmed layout visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Four statuses set msg_text; any other status keeps the layout's default text.
        when (confirmStatus) {
            ConfirmStatus.ERROR -> {
                dialog.findViewById<TextView>(com.earnix.android.drive_it.R.id.msg_text)
                        .text = context.resources.getString(com.earnix.android.drive_it.R.string.network_error_message_explanation_text)
            }

            ConfirmStatus.OK -> {
                dialog.findViewById<TextView>(com.earnix.android.drive_it.R.id.msg_text)
                        .text = context.resources.getString(com.earnix.android.drive_it.R.string.acn_confirmation_screen_submission_popup_text)
            }

            ConfirmStatus.PERMANENT_ERROR -> {
                dialog.findViewById<TextView>(com.earnix.android.drive_it.R.id.msg_text)
                        .text = context.resources.getString(com.earnix.android.drive_it.R.string.network_error_permanent_message_text)
            }

            ConfirmStatus.EXPIRED -> {
                dialog.findViewById<TextView>(com.earnix.android.drive_it.R.id.msg_text)
                        .text = context.resources.getString(com.earnix.android.drive_it.R.string.acn_confirmation_screen_submission_popup_short_text)
            }

            else -> {
            }
        }

        // The click passes the original confirmStatus, so the view gets the value that chose the
        // message; for example, EXPIRED shows the short submission text and reports EXPIRED.
        dialog.findViewById<TextView>(com.earnix.android.drive_it.R.id.tv_ok)
                .setOnClickListener { v -> onConfirmClick(dialog, this@FnolConfirmDialog, confirmStatus, v) }

        dialog.show()
    }

}
