package unnamed

import android.app.Activity

/**
 * The screen side of car-connection confirmation: shows the connection and car-awareness
 * dialogs on the attached activity, and passes every answer to the car connection manager.
 */
class CarConnectionHandler(private val activity: Activity, private val connectionManager: TripEventListener) : SyncListener {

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

    override fun onStart() = showAwarenessLoading()
    override fun onItem(vehicleId: String, plate: String?, index: Int, synced: Boolean) =
        showAwarenessConfirmation(vehicleId, plate ?: "", index, synced)
    override fun onProgress(progress: Int) = showAwarenessMessage(progress)
    override fun onResult(vehicleId: String, result: List<VehicleData>, hasError: Boolean) =
        showConnectionConfirmation(vehicleId, result.firstOrNull()?.displayName ?: "", result.size > 1)
    override fun onComplete() = dismiss()
    override fun onError() = showAwarenessLoading()

    /** Closes whatever this handler shows, for example when the screen goes away. */
    fun dismiss() {
        connectionDialog?.dialog?.dismiss()
        awarenessDialog.getDialog().dismiss()
    }
}
