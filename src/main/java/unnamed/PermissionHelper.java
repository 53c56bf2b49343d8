package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks and requests, and the system screens the fix-it dialogs send the user to
 * (notifications, autostart, Bluetooth).
 */
public final class PermissionHelper {

    /** Told when the host can be used (it is not finishing). */
    public interface Callback {
        void onReady();
    }

    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Asks to turn Bluetooth on; the answer comes back to the activity's onActivityResult with
     * [requestCode].
     */
    public static void requestPermission(Context context, int requestCode, Callback callback) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        start(activity, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode, null);
        if (callback != null) {
            callback.onReady();
        }
    }

    /**
     * Without a property type: asks for the location permissions (fine and coarse) the app's
     * location-based screens need, then reports ready.
     */
    public static void requestPermission(Context context, Callback callback) {
        if (!(context instanceof Activity)) {
            return;
        }
        PermissionManager2.getInstance().requestFineAndCoarseLocation((Activity) context);
        if (callback != null) {
            callback.onReady();
        }
    }

    /** The app's notification settings. */
    public static void openNotificationSettings(Activity activity, Callback callback) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = appDetails(activity);
        }
        start(activity, intent, -1, appDetails(activity));
        if (callback != null) {
            callback.onReady();
        }
    }

    /** The maker's autostart screen where there is one, else the app's settings page. */
    public static void openAutostartSettings(Activity activity, Callback callback) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(java.util.Locale.ROOT);
        Intent intent = null;
        if (maker.equals("xiaomi")) {
            intent = new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if (maker.equals("oppo")) {
            intent = new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        } else if (maker.equals("vivo")) {
            intent = new Intent().setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        }
        start(activity, intent != null ? intent : appDetails(activity), -1, appDetails(activity));
        if (callback != null) {
            callback.onReady();
        }
    }

    /** Runs [callback] on the host's main thread unless the host is going away. */
    public static void ensure(final Activity host, final Callback callback) {
        if (host == null || host.isFinishing() || callback == null) {
            return;
        }
        host.runOnUiThread(callback::onReady);
    }

    private static Intent appDetails(Activity activity) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
    }

    private static void start(Activity activity, Intent intent, int requestCode, Intent fallback) {
        try {
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            if (fallback != null) {
                try {
                    activity.startActivity(fallback);
                } catch (ActivityNotFoundException | SecurityException ignored) {
                    // Nothing to open.
                }
            }
        }
    }
}
