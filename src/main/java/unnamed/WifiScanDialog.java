package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.earnix.android.drive_it.R;

/**
 * Asks to turn Wi-Fi scanning back on; trips are detected better with it.
 */
public class WifiScanDialog extends SettingsPromptDialog {

    @Override
    protected int getTitleRes() {
        return R.string.wifi_scan_popup_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.wifi_scan_popup_text;
    }

    @Override
    protected void openSettings(Activity activity) {
        // Wi-Fi scanning lives in the location settings.
        start(activity, new Intent("android.settings.WIFI_SCANNING_SETTINGS"), new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
