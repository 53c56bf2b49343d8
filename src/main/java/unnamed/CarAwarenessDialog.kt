/*
 * Keeps a single Dialog and swaps its content between a loading spinner, a yes/no confirmation and
 * a one-button message. Button taps dismiss the dialog first and then, for some buttons, forward
 * the choice to the TripEventListener. The dialog starts non-cancelable with the confirmation
 * layout, but each show method replaces the layout through setLayout, which makes it cancelable.
 * Click listeners are attached after the layout is set, because setContentView replaces the views
 * they belong to.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import com.earnix.android.drive_it.R

internal class CarAwarenessDialog(private val context: Context, private val connectionManager: TripEventListener) {
    private val dialog: Dialog

    init {
        dialog = Dialog(context, android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.car_awareness_confirmation)

        // checkNotNull throws IllegalStateException if the dialog has no window.
        val window = checkNotNull(dialog.getWindow())
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun onCancelClicked(v: View) {
        dialog.dismiss()
        connectionManager.onStop()
    }

    /**
     * Yes tap: a true result forwards carIndex to onSpeedChanged and a false one to onProgress,
     * after the dialog is closed.
     */
    private fun onYesNoClicked(result: Boolean, carIndex: Int, v: View) {
        dialog.dismiss()
        if (result) {
            connectionManager.onSpeedChanged(carIndex)
        } else {
            connectionManager.onProgress(carIndex)
        }
    }

    /**
     * setContentView drops the old views, so any listeners must be set again after this call. It
     * also turns on cancelable, overriding the false set at construction.
     */
    private fun setLayout(layoutResId: Int) {
        dialog.setContentView(layoutResId)
        dialog.setCancelable(true)
    }

    fun showLoading() {
        setLayout(R.layout.fnol_loading_spinner)
        dialog.show()
    }

    fun showConfirmation(connectionName: String, carName: String, carIndex: Int, result: Boolean) {
        setLayout(R.layout.car_awareness_confirmation)
        // A carIndex of -1 picks the multiple-reject text whatever result is. Otherwise true
        // formats the connection and car names into the confirm text, and false picks the
        // single-reject text. For example, carIndex 2 with result false shows the single-reject
        // text.
        val msgStr =
            if (carIndex == -1) context.getString(R.string.connection_confirmation_screen_reject_multiple_decision_text)
            else if (result) context.getString(
                R.string.connection_confirmation_screen_confirm_decision_text,
                connectionName, carName
            )
            else context.getString(R.string.connection_confirmation_screen_reject_single_decision_text)

        (dialog.findViewById(R.id.msg_text) as TextView).text = msgStr

        (dialog.findViewById(R.id.tv_yes) as TextView).setOnClickListener { v ->
            this@CarAwarenessDialog.onYesNoClicked(
                result,
                carIndex,
                v!!
            )
        }

        (dialog.findViewById(R.id.tv_no) as TextView).setOnClickListener { v ->
            this@CarAwarenessDialog.onNoClicked(
                v!!
            )
        }

        dialog.show()
    }

    private fun onNoClicked(v: View) {
        dialog.dismiss()
    }

    /**
     * The OK button here dismisses the dialog and then calls onStop on the listener.
     */
    fun showMessage(messageResId: Int) {
        setLayout(R.layout.car_awareness_text_popup)

        (dialog.findViewById(R.id.msg_text) as TextView).text = context.getString(messageResId)

        (dialog.findViewById(R.id.tv_ok) as TextView).setOnClickListener { v ->
            this@CarAwarenessDialog.onCancelClicked(
                v!!
            )
        }

        dialog.show()
    }

    fun getDialog(): Dialog {
        return dialog
    }
}
