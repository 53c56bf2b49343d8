package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.earnix.android.drive_it.R;

/**
 * Asks to lock the app in the recent apps list, so that the system does not stop it.
 */
public class AppLockDialog {
    public AlertDialog dialog;

    /** Shows the prompt; the listener (may be null) hears the fix-it action or the dismissal. */
    public void show(final Activity activity, final DialogListener listener) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_lock_popup_title)
                .setMessage(R.string.app_lock_popup_text)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.common_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                })
                .setPositiveButton(R.string.common_button_fix_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        openSettings(activity);
                        if (listener != null) {
                            listener.onAction();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void openSettings(Activity activity) {
        // The lock is set in the recent apps screen; the app settings page explains the rest.
        start(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)), null);
    }

    private static void start(Activity activity, Intent intent, Intent fallback) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (fallback != null) {
                try {
                    activity.startActivity(fallback);
                } catch (ActivityNotFoundException ignored) {
                    // No settings screen to open.
                }
            }
        }
    }
}
