/*
 * A lazily created singleton for settings. The last fetch time lives in its own preferences file,
 * while the device and instance ids are passed through from DeviceInfo2 and the SDK.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** App-level settings used by the connect fetch: ids and the time of the next fetch. */
public class AppSettings {
    private static final String PREFS = "app_settings";
    private static final String KEY_LAST_FETCH_TIME = "last_fetch_time";
    private static AppSettings instance;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Looked up on each call, so ServiceLocator3.appContext must be set before any read or write.
     */
    private SharedPreferences prefs() {
        return ServiceLocator3.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getDeviceId(Context context) {
        return DeviceInfo2.getInstance().getDeviceId(context);
    }

    public String getInstanceId() {
        return com.pririvia.sdk.ValraZoSDK.getAppInstanceID();
    }

    /**
     * Returns 0 when no time was ever stored.
     */
    public long getLastFetchTime() {
        return prefs().getLong(KEY_LAST_FETCH_TIME, 0L);
    }

    public void setLastFetchTime(long time) {
        prefs().edit().putLong(KEY_LAST_FETCH_TIME, time).apply();
    }
}
