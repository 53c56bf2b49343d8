package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.earnix.android.drive_it.R;

/**
 * Asks to lock the app in the recent apps list, so that the system does not stop it.
 */
public class AppLockDialog extends SettingsPromptDialog {

    @Override
    protected int getTitleRes() {
        return R.string.app_lock_popup_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.app_lock_popup_text;
    }

    @Override
    protected void openSettings(Activity activity) {
        // The lock is set in the recent apps screen; the app settings page explains the rest.
        start(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)), null);
    }
}
