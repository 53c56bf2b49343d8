/*
 * Enables or disables an app component through the package manager and logs the result at debug
 * level.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.Logger;

/**
 *
 * Re-enables the given component class when enable is true.
 * Disables when enable is false
 *
 **/
public class ComponentStateHelper {

    public static final String TAG = Logger.tagWithPrefix("PackageManagerHelper");

    public static void setComponentEnabled(Context context, Class<?> cls, boolean z) {
        try {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls.getName()), z ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
            Logger.get().debug(TAG, String.format("%s %s", cls.getName(), z ? "enabled" : "disabled"));
        } catch (Exception e) {
            Logger.get().debug(TAG, String.format("%s could not be %s", cls.getName(), z ? "enabled" : "disabled"), e);
        }
    }
}
