/*
 * Shows a warning dialog about background data restriction and reports the user's choice. show
 * checks a config flag and the activity, then either reshows the cached AlertDialog or builds one
 * with a manufacturer- and API-specific message. Each button handler logs an analytics tap and a
 * ping choice, then calls the matching listener method. trackAppeared fires every time the dialog
 * is made visible. dismiss only hides a showing dialog and keeps the instance for reuse.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.text.Spanned

import androidx.appcompat.app.AlertDialog

import com.earnix.android.drive_it.R

class BackgroundDataDialog(private val device: AppBuildInfo) : DialogPresenter {

    /**
     * Created on the first show and kept afterwards. Later show calls reuse it, so its callbacks
     * keep the activity and listener captured by the first call.
     */
    private var dialog: AlertDialog? = null

    override fun show(activity: Activity?, listener: DialogPresenter.DialogListener?) {
        // Nothing is shown or tracked when the popup is disabled in config or no activity is
        // given.
        if (!AppContainer.getInstance().getConfigRepository().getConfig().compliance.bgRestriction.popupEnabled) {
            return
        }
        if (activity == null) {
            return
        }
        if (dialog != null) {

            // An already visible dialog is left alone, so no duplicate appearance event is logged.
            if (!dialog!!.isShowing) {
                trackAppeared()
                dialog!!.show()
            }
        } else {
            trackAppeared()
            val title: CharSequence = activity.resources.getText(R.string.background_data_restriction_popup_title1)
            val content: Spanned
            // Samsung devices get a text chosen by API level (O and above versus below), and every
            // other manufacturer gets the generic explanation. Each variant is formatted with the
            // long app name resource.
            if (device.getManufacturer() == "samsung") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    content = TextFormatter.fromHtml(
                        activity,
                        R.string.background_data_restriction_popup_warning_explanation_post_n_samsung_eight_text,
                        R.string.common_app_name_long
                    )
                } else {
                    content = TextFormatter.fromHtml(
                        activity,
                        R.string.background_data_restriction_popup_warning_explanation_post_n_samsung_seven_text,
                        R.string.common_app_name_long
                    )
                }
            } else {
                content = TextFormatter.fromHtml(
                    activity,
                    R.string.background_data_restriction_popup_warning_explanation_post_n_text,
                    R.string.common_app_name_long
                )
            }
            // The dialog is not cancelable. Its dismiss listener runs on every dismissal,
            // including the explicit dismiss in handleExit and calls to dismiss(). So handleBack's
            // logging and its onConfirm call accompany those exits as well.
            dialog = AlertDialogBuilder(activity, true)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setOnDismissListener(DialogInterface.OnDismissListener { dialog: DialogInterface ->
                    handleBack(
                        listener,
                        dialog
                    )
                })
                .setNegativeButton(activity.resources.getString(R.string.common_button_cancel),
                    DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                        handleExit(listener, di, i)
                    })
                .setPositiveButton(activity.resources.getString(R.string.common_button_fix_now),
                    DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                        handleSettings(activity, listener, di, i)
                    }).create()
            dialog!!.show()
        }
    }

    override fun dismiss() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * Records the choice "back" and notifies onConfirm. It does not dismiss anything, since it
     * runs from the dismiss listener.
     */
    fun handleBack(listener: DialogPresenter.DialogListener?, dialog: DialogInterface) {
        trackChoice("back")
        ServiceRegistry.getAnalyticsService().logEvent(
            AnalyticsEvent.Type.user_action,
            "bdr_dialog", "app_assistance", "tap",
            "back_tapped"
        )
        if (listener != null) {
            listener.onConfirm()
        }
    }

    /**
     * Dismisses the dialog itself before notifying onDismissed.
     */
    fun handleExit(listener: DialogPresenter.DialogListener?, dialog: DialogInterface, which: Int) {
        ServiceRegistry.getAnalyticsService().logEvent(
            AnalyticsEvent.Type.user_action,
            "bdr_dialog", "app_assistance", "tap",
            "exit"
        )
        trackChoice("exit")
        dialog.dismiss()
        if (listener != null) {
            listener.onDismissed()
        }
    }

    /**
     * Calls device.openSettings with the activity, then reports onCancel to the listener.
     */
    fun handleSettings(
        activity: Activity, listener: DialogPresenter.DialogListener?, dialog: DialogInterface?,
        which: Int
    ) {
        ServiceRegistry.getAnalyticsService().logEvent(
            AnalyticsEvent.Type.user_action,
            "bdr_dialog", "app_assistance", "tap",
            "settings_tapped"
        )
        trackChoice("settings")
        device.openSettings(activity)
        if (listener != null) {
            listener.onCancel()
        }
    }

    private fun trackAppeared() {
        ServiceRegistry.getAnalyticsService().logEvent(
            AnalyticsEvent.Type.app_action, "bdr_dialog",
            "app_assistance",
            "prompt", "bdr_dialog_appeared"
        )
    }

    /**
     * Sends a bg_data_restricted ping whose message is "choice:" plus the choice, e.g.
     * "choice:exit".
     */
    private fun trackChoice(choice: String) {
        ServiceRegistry.pinger.logMessage(
            PingManager.EventType.bg_data_restricted,
            "choice:$choice"
        )
    }
}
