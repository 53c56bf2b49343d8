/*
 * Checks a device status code and, when it is non-zero, logs it as a ping event. If Google Play
 * services reports that code as user-resolvable, it also shows the matching error dialog. show
 * builds a new helper for each call, and the code reaches GpsErrorDialog through fragment
 * arguments.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import com.google.android.gms.common.GoogleApiAvailability

class GpsErrorDialogHelper {

    private fun showError(m: BaseActivity) {
        val error = BluetoothSupport.utils.getDeviceTier(m)
        // Zero means no error, so nothing is logged or shown.
        if (error != 0) {
            ServiceRegistry.pinger.logMessage(
                PingManager.EventType.app_gpls_error, "" + error)
            if (GoogleApiAvailability.getInstance().isUserResolvableError(error)) {
                showErrorDialog(error, m)
            }
        }
    }

    private fun showErrorDialog(i: Int, m: BaseActivity) {
        val dialog = GpsErrorDialog()
        val args = Bundle()
        // The code is kept in the arguments rather than in a field, so a fragment recreated by the
        // system can still read it in onCreateDialog.
        args.putInt(DIALOG_ERROR, i)
        dialog.setArguments(args)
        dialog.show(m.getSupportFragmentManager(), FRAGMENT_TAG)
    }

    /**
     * A dialog fragment showing the error reported by the availability check.
     */
    class GpsErrorDialog : BaseDialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Any resolution the dialog starts uses request code 1001. A missing argument makes
            // the !! throw.
            return GoogleApiAvailability.getInstance().getErrorDialog(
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
        fun show(activity: BaseActivity) {
            GpsErrorDialogHelper().showError(activity)
        }
    }
}
