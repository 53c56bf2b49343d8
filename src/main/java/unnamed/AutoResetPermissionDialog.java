/*
 * A settings prompt whose title and message resources come from the injected ResourceProvider's
 * config values, read anew on each call. Its button opens the system screen for permission
 * auto-reset.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Asks to keep the app's permissions when it is unused (auto-reset / pause app activity); the texts fit the Android release.
 */
public class AutoResetPermissionDialog extends SettingsPromptDialog {
    private final ResourceProvider resourceProvider;

    public AutoResetPermissionDialog(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    @Override
    protected int getTitleRes() {
        return resourceProvider.getConfigValues().getTimeThreshold();
    }

    @Override
    protected int getMessageRes() {
        return resourceProvider.getConfigValues().getSpeedThreshold();
    }

    @Override
    protected void openSettings(Activity activity) {
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        // ACTION_AUTO_REVOKE_PERMISSIONS exists only from API 30 (R). Older releases get the app
        // details page alone, while newer ones pass it to start as the second intent after the
        // auto-revoke screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent autoRevoke = new Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, Uri.fromParts("package", activity.getPackageName(), null));
            start(activity, autoRevoke, appSettings);
        } else {
            start(activity, appSettings, null);
        }
    }
}
