/*
 * Shows a yes/no crash question that cannot be cancelled, with the crash position when known, and
 * passes the answer with the crash id to the view; showConfirmed dismisses it.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.earnix.android.drive_it.R
import com.pririvia.sdk.model.crash.CrashDescriptor

/**
 * Asks the driver whether a detected crash really happened and passes the answer to [view];
 * showConfirmed closes the question once an answer was accepted.
 */
class ConfirmResultDialog(private val context: Context, private val view: CrashConfirmationView) {

    private var dialog: AlertDialog? = null

    fun showCrashDetails(crash: CrashDescriptor) {
        // Any earlier question is dismissed first, so only one is open.
        dialog?.dismiss()
        val location = crash.location
        val place = if (location != null) {
            // Locale.US keeps a decimal point whatever the device locale; five decimals round
            // 52.123456 to "52.12346".
            String.format(java.util.Locale.US, "%.5f, %.5f", location.latitude, location.longitude)
        } else null
        val message = if (place != null) {
            context.getString(R.string.acn_confirmation_screen_question_at_text, place)
        } else {
            context.getString(R.string.acn_confirmation_screen_question_text)
        }
        // Without cancel the driver must tap yes or no, which call confirmCrash with true or
        // false.
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.acn_confirmation_screen_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.acn_confirmation_screen_yes_button) { _, _ -> view.confirmCrash(crash.crashId, true) }
            .setNegativeButton(R.string.acn_confirmation_screen_no_button) { _, _ -> view.confirmCrash(crash.crashId, false) }
            .show()
    }

    fun showConfirmed() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }
}
