package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Tuning values of the detection code ("default_sensor_freq_hz", "flight_speed_mph", ...): an
 * app may override one with a manifest meta-data entry of the same name; otherwise the caller's
 * default applies.
 */
public final class ConfigReader2 {

    private ConfigReader2() {
    }

    public static int getInt(String key, int defaultValue, Context context) {
        if (context == null) {
            return defaultValue;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta != null ? meta.getInt(key, defaultValue) : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
