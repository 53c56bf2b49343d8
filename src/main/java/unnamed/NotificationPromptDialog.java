/*
 * Shows a non-cancelable prompt asking the user to turn on notifications, logging an analytics
 * event when it appears and when it closes. Cancel and the cancel listener log their tap and
 * report onDismiss to the optional listener. The fix-now button logs, dismisses, opens the
 * notification settings and then reports onAction. The built dialog is kept in the dialog field.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.earnix.android.drive_it.R;

public class NotificationPromptDialog {
    /**
     * Holds the dialog built by the latest showPrompt call; each call replaces it.
     */
    public androidx.appcompat.app.AlertDialog dialog;

    public void showPrompt(final Activity activity, final DialogListener dialogListener) {
        // The appearance is logged as soon as the dialog is built, then it is shown.
        ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.app_action, "notif", "app_assistance", "prompt", "notif_pop_appeared");
        CharSequence text = activity.getResources().getText(R.string.notification_popup_title);
        // Each handler logs its event first and checks the listener for null before calling it,
        // because callers may pass no listener.
        this.dialog = new AlertDialogBuilder(activity, true).setTitle(text.toString()).setMessage(activity.getResources().getString(R.string.notification_popup_text)).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public void onCancel(DialogInterface dialogInterface) {
                ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.user_action, "notif", "app_assistance", "tap", "back_tapped");
                DialogListener dialogListener2 = dialogListener;
                if (dialogListener2 != null) {
                    dialogListener2.onDismiss();
                }
            }
        }).setNegativeButton(activity.getResources().getString(R.string.common_button_cancel), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.user_action, "notif", "app_assistance", "tap", "cancel_tapped");
                // Dismissing before the listener runs means the dialog is already closed when
                // onDismiss is called.
                dialogInterface.dismiss();
                DialogListener dialogListener2 = dialogListener;
                if (dialogListener2 != null) {
                    dialogListener2.onDismiss();
                }
            }
        }).setPositiveButton(activity.getResources().getString(R.string.common_button_fix_now), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.user_action, "notif", "app_assistance", "tap", "allow_tapped");
                dialogInterface.dismiss();
                // Settings are requested before onAction, so the listener runs after the settings
                // screen has been asked for.
                PermissionHelper.openNotificationSettings(activity, null);
                DialogListener dialogListener2 = dialogListener;
                if (dialogListener2 != null) {
                    dialogListener2.onAction();
                }
            }
        }).show();
    }
}
