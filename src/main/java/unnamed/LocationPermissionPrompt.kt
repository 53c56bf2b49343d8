/*
 * Makes sure location services are on before the app relies on them. On Android P and later, or
 * when location is off, show() asks the Play services settings client whether a high-accuracy
 * request and a balanced request, with BLE scanning, can be met. If they can, the listener gets
 * onDismissed. If the failure is resolvable, the system resolution dialog is launched and the
 * listener is parked in pendingCallback until onActivityResult reports the user's answer. On older
 * versions with location already on, the check is skipped and a custom alert that opens the
 * location settings screen is shown instead. The host activity must forward its results to
 * onActivityResult for the parked listener to be called.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.earnix.android.drive_it.R
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

class LocationPermissionPrompt(private val deviceInfo: AppBuildInfo) : DialogPresenter {
    private var dialog: AlertDialog? = null
    /**
     * Set only after a resolution dialog is launched and cleared once its result is handled, so at
     * most one listener waits at a time.
     */
    private var pendingCallback: DialogPresenter.DialogListener? = null

    override fun show(activity: Activity?, listener: DialogPresenter.DialogListener?) {

        checkLocationSettings(activity, object : ResolveCallback {
            override fun onSatisfied() {
                listener?.onDismissed()
            }

            override fun onResolution(status: ResolvableApiException?) {
                ServiceRegistry.pinger.logMessage(PingManager.EventType.location_dialog, "show")
                resolveSettings(activity, status, listener)
            }
        })
    }

    private fun checkLocationSettings(activity: Activity?, callback: ResolveCallback) {

        // The same condition is checked again in resolveSettings. When it is false here,
        // onResolution(null) is called directly, and the false branch there shows the custom
        // prompt.
        if (BluetoothSupport.utils.isLocationOff(activity!!.applicationContext) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationRequest = LocationRequest.create()
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Intervals are in milliseconds: updates every 30 s, and no faster than every 5 s.
            locationRequest.interval = 30000
            locationRequest.fastestInterval = 5000

            val locationRequest4 = LocationRequest.create()
            locationRequest4.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            locationRequest4.interval = 30000
            locationRequest4.fastestInterval = 5000

            // Both requests are checked together with BLE scanning required, so the settings check
            // must satisfy all of them at once.
            val preciseLocationBuilder = LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .addLocationRequest(locationRequest4)
                    .setNeedBle(true)

            val client = LocationServices.getSettingsClient(activity)

            val task: Task<LocationSettingsResponse> = client.checkLocationSettings(preciseLocationBuilder.build())
            // The listeners are bound to the activity, so they are removed when the activity
            // stops.
            task.addOnSuccessListener(activity, OnSuccessListener { onCheckSuccess(callback, it) })
            task.addOnFailureListener(activity, OnFailureListener { dispatchResolvable(callback, it) })
        } else
            callback.onResolution(null);
    }

    private fun resolveSettings(activity: Activity?, status: ResolvableApiException?, callback: DialogPresenter.DialogListener?) {
        if (BluetoothSupport.utils.isLocationOff(activity!!.applicationContext) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // With a null status nothing is launched, and the listener is never called.
            if (status != null) {

                try {
                    // pendingCallback is stored only after the launch succeeds. If the intent
                    // cannot be sent, the exception is printed and the listener is not called.
                    status.startResolutionForResult(activity, REQUEST_CHECK_TURN_ON_LOCATION)
                    pendingCallback = callback
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }

            }
        } else {
            pendingCallback = null
            showPrompt(activity, callback)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, context: Context?): Boolean {
        if (requestCode == REQUEST_CHECK_TURN_ON_LOCATION) {
            // RESULT_OK means the user accepted the system dialog: false is stored and the parked
            // listener gets onCancel. Any other result stores true and calls onDismissed.
            if (resultCode == Activity.RESULT_OK) {
                ServiceRegistry.pinger.logMessage(PingManager.EventType.location_dialog, "choice: ok")
                saveSettingsChoice(false)
                ServiceRegistry.analyticsService.trackEvent(AnalyticsEvent.Type.user_action, "ls_dialog", "app_assistance", "tap", "ok_tapped");
                if (pendingCallback != null)
                    pendingCallback!!.onCancel()
            } else {
                ServiceRegistry.pinger.logMessage(PingManager.EventType.location_dialog, "choice: no")
                saveSettingsChoice(true)
                ServiceRegistry.analyticsService.trackEvent(AnalyticsEvent.Type.user_action, "ls_dialog", "app_assistance", "tap", "no_thanks_tapped");
                if (pendingCallback != null)
                    pendingCallback!!.onDismissed()
            }

            pendingCallback = null

            // Returns true only for this prompt's request code, so the caller can tell that the
            // result was consumed here.
            return true
        }
        return false
    }

    private fun trackChoice(choice: String) {
    }

    override fun dismiss() {
        if (dialog != null && dialog!!.isShowing)
            dialog!!.dismiss()
    }

    fun openLocationSettings(context: Context?) {
        val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context!!.startActivity(intent)
    }

    fun showPrompt(activity: Activity?, listener: DialogPresenter.DialogListener?) {
        // The dialog is built once and then reused. A later call with a different listener or
        // activity still triggers the callbacks bound when the dialog was first created.
        if (dialog == null) {
            trackPromptShown()
            // The manufacturer must equal "samsung" exactly, in lower case, to get the
            // Samsung-specific title and text.
            val samsung = deviceInfo.manufacturer == "samsung"
            val title: Int
            val explanation: Int

            if (samsung) {
                title = R.string.configure_location_service_alert_popup_samsung_title
                explanation = R.string.configure_location_service_alert_popup_lollipop_samsung_explanation_text
            } else {
                title = R.string.configure_location_service_alert_popup_generic_title
                explanation = R.string.configure_location_service_alert_popup_lollipop_generic_explanation_text
            }
            dialog = AlertDialogBuilder(activity!!, true)
                    .setTitle(activity.resources.getText(title))
                    .setMessage(activity.resources.getText(explanation))
                    .setCancelable(false)
                    .setOnCancelListener(DialogInterface.OnCancelListener { onDialogCancelled(listener, it) })
                    .setPositiveButton(activity.resources.getString(R.string.common_button_fix_now)) { d, w -> onSettingsClicked(activity, listener, d, w) }
                    .create()
            dialog!!.show()

        } else if (dialog != null && !dialog!!.isShowing) {
            trackPromptShown()
            dialog!!.show()
        }
    }

    private fun trackPromptShown() {
        ServiceRegistry.analyticsService.trackEvent(AnalyticsEvent.Type.app_action, "ls_dialog", "app_assistance", "prompt", "ls_dialog_appeared");
    }

    private fun onDialogCancelled(listener: DialogPresenter.DialogListener?, dialogInterface: DialogInterface) {
        trackChoice("back")
        if (listener != null)
            listener.onConfirm()
    }

    private fun onSettingsClicked(activity: Activity, listener: DialogPresenter.DialogListener?, dialogInterface: DialogInterface, i: Int) {
        trackChoice("settings")
        // The settings screen is started with a new-task flag, and then the listener is told
        // through onCancel.
        openLocationSettings(activity)
        if (listener != null)
            listener.onCancel()
    }

    private fun saveSettingsChoice(explicitChoice: Boolean) {
        AppContainer.getInstance()
                .preferences
                .putBoolean("pr_lo_se_ta_n", explicitChoice, false)
    }

    private interface ResolveCallback {
        fun onSatisfied()
        fun onResolution(status: ResolvableApiException?)
    }

    companion object {
        private const val REQUEST_CHECK_TURN_ON_LOCATION = 123;

        private fun onCheckSuccess(callback: ResolveCallback, response: LocationSettingsResponse) {
            callback.onSatisfied()
        }

        private fun dispatchResolvable(callback: ResolveCallback, e: Exception) {
            val status: ResolvableApiException

            // Only resolvable failures reach the callback; any other exception from the check
            // calls neither callback method.
            if (e is ResolvableApiException) {
                status = e
                callback.onResolution(status)
            }
        }
    }
}
