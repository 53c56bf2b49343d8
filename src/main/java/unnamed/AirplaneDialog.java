package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.earnix.android.drive_it.R;

/**
 * Asks to turn airplane mode off; trips cannot be recorded while it is on.
 */
public class AirplaneDialog extends SettingsPromptDialog {

    @Override
    protected int getTitleRes() {
        return R.string.airplane_mode_popup_title;
    }

    @Override
    protected int getMessageRes() {
        return R.string.airplane_mode_popup_text;
    }

    @Override
    protected void openSettings(Activity activity) {
        start(activity, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS), new Intent(Settings.ACTION_SETTINGS));
    }
}
