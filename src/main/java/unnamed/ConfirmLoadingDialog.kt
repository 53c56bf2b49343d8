/*
 * Shows one transparent, title-less spinner dialog that the user cannot dismiss; only hide removes
 * it.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.earnix.android.drive_it.R

/**
 * A spinner shown while the driver's crash answer is on its way to the server.
 */
class ConfirmLoadingDialog(private val context: Context) {

    private var dialog: Dialog? = null

    fun show() {
        // A second show while the spinner is visible does nothing, so spinners do not stack.
        if (dialog?.isShowing == true) return
        val d = Dialog(context)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back and outside touches do not close it; hide must be called.
        d.setCancelable(false)
        d.setContentView(R.layout.fnol_loading_spinner)
        d.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog = d
        d.show()
    }

    fun hide() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        // Cleared, so the next show builds a fresh dialog.
        dialog = null
    }
}
