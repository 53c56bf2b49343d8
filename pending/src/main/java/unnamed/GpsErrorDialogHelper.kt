package unnamed

import android.app.Dialog
import android.os.Bundle

class GpsErrorDialogHelper {

    private fun showError(m: AppActivity2) {
        // A non-zero result is treated as an error. Zero skips both the logging and the dialog.
        val error = BluetoothSupport.utils.getDeviceTier(m)
        if (error != 0) {
            AppContainer.getInstance().getServices().getAnalytics().logEvent(
                PingManager.EventType.app_gpls_error, "" + error)
            // Only user-resolvable errors get a dialog; the rest are only logged.
            if (PlayServicesAvailability.getInstance().isUserResolvableError(error)) {
                showErrorDialog(error, m)
            }
        }
    }

    private fun showErrorDialog(i: Int, m: AppActivity2) {
        val dialog = GpsErrorDialog()
        val args = Bundle()
        // The code is passed in arguments so the dialog can be rebuilt after recreation.
        args.putInt(DIALOG_ERROR, i)
        dialog.setArguments(args)
        dialog.show(m.getSupportFragmentManager(), FRAGMENT_TAG)
    }

    /**
     * ModalDialog showing the error reported by the availability check.
     */
    class GpsErrorDialog : ModalDialog() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The argument is required: !! throws if it is missing or if getErrorDialog returns
            // null.
            return PlayServicesAvailability.getInstance().getErrorDialog(
                this,
                getArguments()?.getInt(DIALOG_ERROR)!!,
                GPS_SETTINGS_REQUEST_CODE
            )!!
        }
    }

    companion object {
        val className: String = GpsErrorDialogHelper::class.java.canonicalName

        private const val DIALOG_ERROR = "dialog_error"

        private const val FRAGMENT_TAG = "errordialog"

        private const val GPS_SETTINGS_REQUEST_CODE = 1001

        /**
         * Shows an error dialog if needed.
         *
         * @param activity Activity from which error dialog will be shown.
         */
        fun show(activity: AppActivity2) {
            GpsErrorDialogHelper().showError(activity)
        }
    }
}
