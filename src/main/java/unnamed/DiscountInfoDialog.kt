package unnamed

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The discount explanation dialog of the round discount card: a title and a message with an OK
 * button. It is not shown once the host's fragment state is saved.
 */
class DiscountInfoDialog(
    private val activity: FragmentActivity?,
    private val fragmentManager: FragmentManager
) {
    private var title: String? = null
    private var message: String? = null
    private var dialog: AlertDialog? = null

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun show() {
        val host = activity ?: return
        if (host.isFinishing || fragmentManager.isStateSaved) return
        dismiss()
        dialog = AlertDialogBuilder(host, false)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
