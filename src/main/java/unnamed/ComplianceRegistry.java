/*
 * Reads the device settings and permissions that trip recording depends on, stores the latest
 * reading and passes it to the listeners on the main thread. requestUnitsUpdate builds both lists
 * from the app context and publishes them in volatile fields that the getters return. It then
 * posts one task that hands the same lists to every registered listener. The singleton's listener
 * list starts with the status reporter, and addListener adds others. In each unit the flag is true
 * when that setting or permission is in a state that hinders recording.
 */
package unnamed;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.pririvia.sdk.compliance.ComplianceMonitor;
import com.pririvia.sdk.compliance.ComplianceMonitorListener;
import com.pririvia.sdk.compliance.CompliancePermissionUnit;
import com.pririvia.sdk.compliance.CompliancePermissionUnit.PermissionType;
import com.pririvia.sdk.compliance.ComplianceSettingsUnit;
import com.pririvia.sdk.compliance.ComplianceSettingsUnit.SettingsType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The compliance monitor: reads the device settings and permissions trip recording depends on,
 * keeps the last reading and hands it to the listeners (on the main thread). Each unit says
 * whether that setting or permission is misconfigured for the SDK.
 */
public final class ComplianceRegistry implements ComplianceMonitor {
    /**
     * The one instance; getInstance returns it as the class and getMonitor returns it as the
     * interface.
     */
    private static final ComplianceRegistry INSTANCE = new ComplianceRegistry();

    /**
     * Copy-on-write, so the posted loop iterates over a snapshot: a listener that adds or removes
     * listeners inside onUnitsUpdated causes no exception, and the change applies from the next
     * update.
     */
    private final List<ComplianceMonitorListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so listeners run on the main thread whatever thread calls
     * requestUnitsUpdate.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced whole by requestUnitsUpdate, and volatile so readers on other threads see the
     * newest list; empty until the first update that has a context.
     */
    private volatile List<ComplianceSettingsUnit> settingsUnits = Collections.emptyList();
    private volatile List<CompliancePermissionUnit> permissionUnits = Collections.emptyList();

    private ComplianceRegistry() {
        // The SDK's own compliance status log listens first; it skips a reading equal to the last.
        listeners.add(ComplianceStatusReporter.INSTANCE);
    }

    public static ComplianceRegistry getInstance() {
        return INSTANCE;
    }

    public static ComplianceMonitor getMonitor() {
        return INSTANCE;
    }

    public List<ComplianceSettingsUnit> getSettingsUnits() {
        return settingsUnits;
    }

    public List<CompliancePermissionUnit> getPermissionUnits() {
        return permissionUnits;
    }

    @Override
    public void addListener(ComplianceMonitorListener listener) {
        // Keeps one registration per listener by equals, so adding twice does not double the
        // notifications; null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ComplianceMonitorListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    /** Reads the units again and notifies the listeners; nothing is read before the SDK has a context. */
    @Override
    public void requestUnitsUpdate() {
        Context context = ServiceLocator3.appContext;
        if (context == null) {
            return;
        }
        // Each list is fully built before it is assigned, so a getter never sees a half-filled
        // list.
        final List<ComplianceSettingsUnit> settings = readSettings(context);
        final List<CompliancePermissionUnit> permissions = readPermissions(context);
        settingsUnits = settings;
        permissionUnits = permissions;
        // The task uses the local lists, not the fields, so each notification carries the reading
        // it was made from even if a later update replaces the fields first.
        mainHandler.post(() -> {
            for (ComplianceMonitorListener listener : listeners) {
                listener.onUnitsUpdated(settings, permissions);
            }
        });
    }

    /**
     * One unit per setting in a fixed order; a missing system service counts as a problem for
     * location, Wi-Fi, Wi-Fi scan and battery optimization, and as no problem for power saving and
     * both background restrictions.
     */
    private static List<ComplianceSettingsUnit> readSettings(Context context) {
        List<ComplianceSettingsUnit> units = new ArrayList<>();
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // High accuracy needs both the GPS and network providers, so GPS alone still gives a
        // flagged unit.
        boolean highAccuracy = location != null
                && location.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && location.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        units.add(new ComplianceSettingsUnit(SettingsType.LOCATION_SERVICES_HIGH_ACCURACY, !highAccuracy));

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = wifi != null && wifi.isWifiEnabled();
        units.add(new ComplianceSettingsUnit(SettingsType.WIFI, !wifiOn));
        // Scanning counts as available when Wi-Fi is on, or off with always-on scanning; so Wi-Fi
        // off with scanning allowed flags WIFI but not WIFI_SCAN.
        boolean wifiScan = wifiOn || (wifi != null && wifi.isScanAlwaysAvailable());
        units.add(new ComplianceSettingsUnit(SettingsType.WIFI_SCAN, !wifiScan));

        // A missing mobile_data value is read as 1 (on), so an unknown state is not flagged.
        boolean mobileData = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
        units.add(new ComplianceSettingsUnit(SettingsType.MOBILE_DATA, !mobileData));

        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // A device with no adapter is not flagged; only an adapter that exists but is off is.
        units.add(new ComplianceSettingsUnit(SettingsType.BLUETOOTH, bt != null && !bt.isEnabled()));

        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        units.add(new ComplianceSettingsUnit(SettingsType.POWER_SAVING_MODE, power != null && power.isPowerSaveMode()));
        // Flagged unless the app is exempt from battery optimization.
        boolean ignoringOptimizations = power != null && power.isIgnoringBatteryOptimizations(context.getPackageName());
        units.add(new ComplianceSettingsUnit(SettingsType.BATTERY_OPTIMIZATION, !ignoringOptimizations));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the ENABLED status counts; the whitelisted and disabled statuses are not flagged.
        boolean dataRestricted = connectivity != null
                && connectivity.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        units.add(new ComplianceSettingsUnit(SettingsType.BACKGROUND_DATA_USE_RESTRICTION, dataRestricted));

        ActivityManager activity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // isBackgroundRestricted exists from Android 9 (P); on older versions this is false.
        boolean bgRestricted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null && activity.isBackgroundRestricted();
        units.add(new ComplianceSettingsUnit(SettingsType.BACKGROUND_RESTRICTION, bgRestricted));

        // An absent setting defaults to 0, meaning airplane mode off.
        boolean airplane = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        units.add(new ComplianceSettingsUnit(SettingsType.AIRPLANE_MODE, airplane));

        // The supported OS comes from the config, which a signed-out app has not loaded yet.
        boolean osAllowed = !ServiceLocator3.configController.hasConfig() || SdkUtils.isOsVersionAllowed();
        units.add(new ComplianceSettingsUnit(SettingsType.NOT_SUPPORTED_OS, !osAllowed));

        // The autostart and app-lock states the device's brand reports for this app; unknown is no problem.
        BaseBatteryPolicy brand = ServiceLocator3.brandsDeviceManager.getBuildInfo();
        units.add(new ComplianceSettingsUnit(SettingsType.AUTOSTART_MODE, brand.getAutoStartValue() == PowerMode.OFF));
        units.add(new ComplianceSettingsUnit(SettingsType.APP_LOCK_MODE, brand.getAppLockValue() == PowerMode.OFF));
        return units;
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One unit per permission in a fixed order; a flag is true when the permission is missing or,
     * for auto-reset, when the app is not exempt.
     */
    private static List<CompliancePermissionUnit> readPermissions(Context context) {
        List<CompliancePermissionUnit> units = new ArrayList<>();
        boolean fine = granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Before Android 10 there is no separate background permission, so the fine grant stands
        // for "always". From Android 10 on, fine granted but background denied flags
        // LOCATION_ALWAYS but not PRECISE_LOCATION.
        boolean always = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                : fine;
        units.add(new CompliancePermissionUnit(PermissionType.LOCATION_ALWAYS, !always));
        units.add(new CompliancePermissionUnit(PermissionType.PRECISE_LOCATION, !fine));
        units.add(new CompliancePermissionUnit(PermissionType.PHONE_USE, !granted(context, Manifest.permission.READ_PHONE_STATE)));
        // Activity recognition is a runtime permission only from Android 10, so older versions
        // count it as granted.
        boolean motion = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || granted(context, Manifest.permission.ACTIVITY_RECOGNITION);
        units.add(new CompliancePermissionUnit(PermissionType.USER_ACTIVITY_RECOGNITION, !motion));
        // BLUETOOTH_CONNECT exists from Android 12 (S), so older versions count it as granted.
        boolean nearby = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || granted(context, Manifest.permission.BLUETOOTH_CONNECT);
        units.add(new CompliancePermissionUnit(PermissionType.NEAR_BY_DEVICES, !nearby));
        // Auto-revoke exists from Android 11 (R), so older versions are never flagged.
        boolean autoReset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !context.getPackageManager().isAutoRevokeWhitelisted();
        units.add(new CompliancePermissionUnit(PermissionType.AUTO_RESET_PERMISSIONS, autoReset));
        return units;
    }
}
