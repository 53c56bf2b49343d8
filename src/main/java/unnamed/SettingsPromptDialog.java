package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.earnix.android.drive_it.R;

/**
 * A device-health prompt: its title and text, Cancel, and a Fix now button that opens the
 * settings screen where the user can fix it.
 */
public abstract class SettingsPromptDialog {
    public AlertDialog dialog;

    /** Shows the prompt; the listener (may be null) hears the fix-it action or the dismissal. */
    public void show(final Activity activity, final DialogListener listener) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(getTitleRes())
                .setMessage(getMessageRes())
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

    protected abstract int getTitleRes();

    protected abstract int getMessageRes();

    /** Opens the settings screen that fixes what the prompt asks for. */
    protected abstract void openSettings(Activity activity);

    /** Starts intent, or fallback (when given) if nothing handles intent. */
    protected static void start(Activity activity, Intent intent, Intent fallback) {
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
