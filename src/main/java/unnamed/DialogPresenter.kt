/*
 * Declares a dialog shown over an optional Activity that reports confirm, cancel and dismissal to
 * an optional listener.
 */
package unnamed

import android.app.Activity

/**
 * Represents generic dialogs.
 */
interface DialogPresenter {

    fun show(activity: Activity?, listener: DialogListener?)

    fun dismiss()

    interface DialogListener {
        fun onConfirm()
        fun onCancel()
        fun onDismissed()
    }

}
