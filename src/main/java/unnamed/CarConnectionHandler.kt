package unnamed

import android.app.Activity

/**
 * The screen side of car-connection confirmation: shows the connection and car-awareness
 * dialogs on the attached activity, and passes every answer to the car connection manager.
 */
class CarConnectionHandler(private val activity: Activity, private val connectionManager: TripEventListener) {

    private var connectionDialog: CarConnectionDialog? = null
    private val awarenessDialog by lazy { CarAwarenessDialog(activity, connectionManager) }

    /** "Is [connectionName] your [carName]?" */
    fun showConnectionConfirmation(connectionName: String, carName: String, showFixButton: Boolean) {
        if (activity.isFinishing) return
        val dialog = connectionDialog ?: CarConnectionDialog(activity, connectionManager).also { connectionDialog = it }
        dialog.show(connectionName, carName, showFixButton)
    }

    fun showAwarenessLoading() {
        if (!activity.isFinishing) awarenessDialog.showLoading()
    }

    fun showAwarenessConfirmation(connectionName: String, carName: String, carIndex: Int, result: Boolean) {
        if (!activity.isFinishing) awarenessDialog.showConfirmation(connectionName, carName, carIndex, result)
    }

    fun showAwarenessMessage(messageResId: Int) {
        if (!activity.isFinishing) awarenessDialog.showMessage(messageResId)
    }

    /** Closes whatever this handler shows, for example when the screen goes away. */
    fun dismiss() {
        connectionDialog?.dialog?.dismiss()
        awarenessDialog.getDialog().dismiss()
    }
}
