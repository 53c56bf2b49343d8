/*
 * Shows a non-cancelable dialog asking the user to fix battery optimisation, but only when the
 * config's popup flag is on and an activity is supplied. Each outcome is logged both to the
 * analytics service and to the pinger. On Allow, the dialog closes, the device's battery
 * optimisation settings open through AppBuildInfo, and listener.onConfirm runs. On cancel, the
 * listener's onCancel runs. dialog keeps the latest dialog shown so dismiss can close it.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import com.earnix.android.drive_it.R

class BatteryOptimizationPrompt2(val device: AppBuildInfo) : DialogPresenter {
    /**
     * Stays null until show builds a dialog, so dismiss does nothing before that; a second show
     * overwrites the reference to the first dialog.
     */
    var dialog: androidx.appcompat.app.AlertDialog? = null

    override fun show(activity: Activity?, listener: DialogPresenter.DialogListener?) {
        // When the popup is disabled or activity is null, nothing is shown or tracked and neither
        // listener callback is ever called.
        if (AppContainer.getInstance().getConfigRepository().getConfig().compliance.batteryOptimisation
                .popupEnabled && activity != null
        ) {

            ServiceRegistry.getAnalyticsService().track(
                AnalyticsEvent.app_action,
                "bat_opt_dialog",
                "app_assistance",
                "prompt",
                "bat_opt_dialog_appeared"
            )

            val titleChars = activity.resources.getText(R.string.battery_optimisation_popup_title)
            dialog = PromptDialogBuilder(activity, true)
                .setTitle(titleChars.toString())
                .setMessage(activity.resources.getString(R.string.battery_optimisation_popup_explanation_text))
                .setCancelable(false)
                .setOnCancelListener { di -> onDialogCancelled(listener, di) }
                .setPositiveButton(activity.resources.getString(R.string.common_button_fix_now)
                ) { di, i -> onAllowClicked(activity, listener, di, i) }
                .show()
        }
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * Shared by both outcomes, so the pinger gets "choice:allow" or "choice:back" next to the
     * analytics events.
     */
    fun trackChoice(choice: String) {
        ServiceRegistry.pinger
            .logMessage(PingManager.EventType.bat_optimize, "choice:$choice")
    }

    private fun onDialogCancelled(listener: DialogPresenter.DialogListener?, di: DialogInterface?) {
        trackChoice("back")
        ServiceRegistry.getAnalyticsService().track(
            AnalyticsEvent.user_action,
            "bat_opt_dialog",
            "app_assistance",
            "tap",
            "back_tapped"
        )
        if (listener != null) {
            listener.onCancel()
        }
    }

    private fun onAllowClicked(
        activity: Activity,
        listener: DialogPresenter.DialogListener?,
        di: DialogInterface,
        i: Int
    ) {
        ServiceRegistry.getAnalyticsService().track(
            AnalyticsEvent.user_action,
            "bat_opt_dialog",
            "app_assistance",
            "tap",
            "allow_tapped"
        )
        trackChoice("allow")
        di.dismiss()
        ServiceRegistry.pinger
            .logMessage(PingManager.EventType.bat_optimize, "show os popup")
        // onConfirm follows only the request to open the settings screen, not any change the user
        // makes there.
        device.openBatteryOptimizationSettings(activity)
        if (listener != null) {
            listener.onConfirm()
        }
    }

}
