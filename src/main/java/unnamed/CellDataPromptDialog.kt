/*
 * Asks the user to turn on mobile data, but only when the config flag
 * compliance.cellData.popupEnabled is set and an activity is given. The AlertDialog is built once
 * and reused. Later show calls only reshow it if it is hidden, and the activity and listener
 * captured at first build stay in use. Each exit logs an analytics tap event and then calls
 * exactly one DialogListener callback. The allow button also opens settings through AppBuildInfo.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import com.earnix.android.drive_it.R

class CellDataPromptDialog(private val device: AppBuildInfo) : DialogPresenter {

    private var dialog: androidx.appcompat.app.AlertDialog? = null

    override fun show(activity: Activity?, listener: DialogPresenter.DialogListener?) {
        val alwaysUseMobile = AppContainer.getInstance().getConfigRepository().getConfig().compliance.cellData.popupEnabled

        if (alwaysUseMobile && activity != null) {
            // The "appeared" event is logged on every show call that passes the check, including
            // calls that reshow an existing or already visible dialog.
            ServiceRegistry.analyticsService
                .logEvent(AnalyticsEvent.Type.app_action, "cell_data", "app_assistance", "prompt", "cell_data_pop_appeared")

            val localDialog = dialog
            if (localDialog != null) {
                if (!localDialog.isShowing) {
                    localDialog.show()
                }
            } else {
                val title = activity.getResources().getText(R.string.main_screen_home_popup_mobile_data_title)
                val builder = PromptDialogBuilder(activity, true)
                builder.setTitle(title.toString())
                builder.setMessage(activity.getResources().getString(R.string.main_screen_home_popup_mobile_data_explanation_text))
                builder.setCancelable(false)

                // These lambdas capture this call's listener and activity, which later show calls
                // cannot replace.
                builder.setOnCancelListener { dialogInterface -> onBackCancelled(listener, dialogInterface) }
                builder.setNegativeButton(activity.getResources().getString(R.string.common_button_cancel)) { dialogInterface, which -> onExitClicked(listener, dialogInterface, which) }
                builder.setPositiveButton(activity.getResources().getString(R.string.common_button_fix_now)) { dialogInterface, which -> onAllowClicked(activity, listener, dialogInterface, which) }

                dialog = builder.create()
                dialog?.show()
            }
        }
    }

    override fun dismiss() {
        // No-op when the dialog was never built or is already hidden.
        val localDialog = dialog
        if (localDialog != null && localDialog.isShowing) {
            localDialog.dismiss()
        }
    }

    private fun onBackCancelled(listener: DialogPresenter.DialogListener?, dialogInterface: DialogInterface) {
        ServiceRegistry.analyticsService
            .logEvent(AnalyticsEvent.Type.user_action, "cell_data", "app_assistance", "tap", "back_tapped")
        // A cancel is reported to the listener as onConfirm.
        listener?.onConfirm()
    }

    private fun onExitClicked(listener: DialogPresenter.DialogListener?, dialogInterface: DialogInterface, which: Int) {
        ServiceRegistry.analyticsService
            .logEvent(AnalyticsEvent.Type.user_action, "cell_data", "app_assistance", "tap", "exit")
        // Dismisses before notifying, so the listener sees the dialog already closed.
        dialogInterface.dismiss()
        listener?.onDismissed()
    }

    private fun onAllowClicked(activity: Activity, listener: DialogPresenter.DialogListener?, dialogInterface: DialogInterface, which: Int) {
        ServiceRegistry.analyticsService
            .logEvent(AnalyticsEvent.Type.user_action, "cell_data", "app_assistance", "tap", "allow_tapped")
        dialogInterface.dismiss()
        // Settings open before the listener's onCancel is called.
        device.openSettings(activity)
        listener?.onCancel()
    }
}
