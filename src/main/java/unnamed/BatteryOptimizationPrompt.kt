/*
 * Shows a one-button alert asking the user to change battery optimisation, but only when the
 * remote config enables the popup. show() logs that the prompt appeared, builds the dialog and
 * keeps it in a field so dismiss() can close it later. The positive button dismisses the dialog,
 * logs the choice, opens the battery settings through deviceInfo and then calls the listener's
 * onCancel. The cancel listener logs a back choice and calls onConfirm.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.earnix.android.drive_it.R

class BatteryOptimizationPrompt(private val deviceInfo: AppBuildInfo) : DialogPresenter {
    private var dialog: AlertDialog? = null

    override fun show(activity: Activity?, listener: DialogPresenter.DialogListener?) {
        // A null activity ends the call silently, so no dialog appears and no listener callback
        // happens.
        if (activity == null)
            return
        // With the popup disabled, nothing is shown and the listener is never called.
        if (AppContainer.getInstance().configRepository.config.compliance.batteryOptimisation.popupEnabled) {
            ServiceRegistry.analyticsService.trackEvent(AnalyticsEvent.Type.app_action, "bat_opt_dialog", "app_assistance", "prompt", "bat_opt_dialog_appeared");
            val title = activity.resources.getText(R.string.battery_optimisation_popup_xiaomi_title)

            dialog = AlertDialogBuilder(activity, true)
                    .setTitle(title.toString())
                    .setMessage(activity.resources.getText(R.string.battery_optimisation_popup_xiaomi_explanation))
                    .setCancelable(false)
                    .setOnCancelListener(DialogInterface.OnCancelListener { onDismissed(listener, it) })
                    .setPositiveButton(activity.resources.getString(R.string.common_button_fix_now)) { d, w -> onAllowClicked(activity, listener, d, w) }
                    .create()
            dialog?.show()
        }
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    private fun onDismissed(listener: DialogPresenter.DialogListener?, dialog: DialogInterface) {
        trackChoice("back")
        ServiceRegistry.analyticsService.trackEvent(AnalyticsEvent.Type.user_action, "bat_opt_dialog", "app_assistance", "tap", "back_tapped");
        if (listener != null)
            listener!!.onConfirm()
    }

    private fun onAllowClicked(activity: Activity, chosenListener: DialogPresenter.DialogListener?, dialog: DialogInterface, which: Int) {
        ServiceRegistry.analyticsService.trackEvent(AnalyticsEvent.Type.user_action, "bat_opt_dialog", "app_assistance", "tap", "allow_tapped");
        trackChoice("allow")
        // The dialog is closed before the settings screen is opened, so it is no longer showing
        // when the user comes back from settings.
        dialog.dismiss()
        ServiceRegistry.pinger.logMessage(PingManager.EventType.bat_optimize, "open settings")
        deviceInfo.openBatteryOptimizationSettings(activity)
        if (chosenListener != null)
            chosenListener!!.onCancel()
    }

    private fun trackChoice(choice: String) {
        ServiceRegistry.pinger.logMessage(PingManager.EventType.bat_optimize, "choice:$choice")
    }
}
