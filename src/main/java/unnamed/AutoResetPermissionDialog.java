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
 * Asks to keep the app's permissions when it is unused (auto-reset / pause app activity); the texts fit the Android release.
 */
public class AutoResetPermissionDialog {
    public AlertDialog dialog;

    private final ResourceProvider resourceProvider;

    public AutoResetPermissionDialog(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /** Shows the prompt; the listener (may be null) hears the fix-it action or the dismissal. */
    public void show(final Activity activity, final DialogListener listener) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(resourceProvider.getConfigValues().getTimeThreshold())
                .setMessage(resourceProvider.getConfigValues().getSpeedThreshold())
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
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        if (Build.VERSION.SDK_INT >= 30) {
            Intent autoRevoke = new Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, Uri.fromParts("package", activity.getPackageName(), null));
            start(activity, autoRevoke, appSettings);
        } else {
            start(activity, appSettings, null);
        }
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
