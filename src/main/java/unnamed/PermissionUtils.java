package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Static permission checks, plus a bitmask in shared preferences recording which tracked
 * permissions were granted at the last sync. The mask is used to report grants and revocations.
 */
public class PermissionUtils {

    /**
     * Returns true below Android 12, otherwise whether the Bluetooth connect permission is granted
     *
     * @param context Context to use for the permission check
     * @return True if the permission is granted or not needed
     */
    static public boolean isLegacyLocationGranted(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return PermissionUtils.isPermissionGranted(PermissionManager3.bluetoothConnectPermission.name, context);
    }

    /**
     * From Android 12, both Bluetooth connect and scan must be granted. Below Android 12 the
     * result is always true.
     */
    static public boolean isBackgroundLocationOnly(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //both have to be granted
            if (!PermissionUtils.isPermissionGranted(PermissionManager3.bluetoothConnectPermission.name, context)
                    ||!PermissionUtils.isPermissionGranted(PermissionManager3.bluetoothScanPermission.name, context)) {
                return false;
            }
        }
        return true;
    }

    /*
     * Returns true if the user had allowed permissions importants for the app, false otherwise
     */
    public static boolean hasBackgroundAccessLegacy(@NonNull Context context) {
        boolean result = PermissionUtils.isFineAndCoarseGranted(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return result && PermissionUtils.isBackgroundPermissionGranted(context);
        } else
            return result;
    }

    /**
     * Returns true if the user had allowed permissions importants for the app, false otherwise
     *
     * @param context Context to use in order to ask for the permissions
     * @return True if the user has allowed all permissions, false otherwise
     */
    static public boolean isBackgroundAccessAndroid11(@NonNull Context context) {

        boolean fineAndCoarseLocation = PermissionUtils.isFineAndCoarseGranted(context);

        // From Android 12, coarse plus background is enough, since the user may grant only
        // approximate location there. Android 10 and 11 also require fine. Below Android 10, the
        // fine and coarse pair alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PermissionUtils.isCoarseLocationGranted(context)
                    && PermissionUtils.isBackgroundPermissionGranted(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return fineAndCoarseLocation && PermissionUtils.isBackgroundPermissionGranted(context);
        } else {
            return  fineAndCoarseLocation;
        }
    }

    static public boolean isPreciseLocationGranted(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return PermissionUtils.isPermissionGranted(PermissionManager3.fineLocationPermission.name, context);
    }

    /**
     * Receivers read the permission name under "pe_name" and the new state under "pe_state" from a
     * "pe_change" intent.
     */
    static public void broadcastPermissionChange(Context context, String permission, boolean isGranted) {
        Intent intent = new Intent("pe_change");
        intent.putExtra("pe_name", permission);
        intent.putExtra("pe_state", isGranted);
        BroadcastSender.getInstance(context).sendBroadcast(intent);
    }

    /**
     * sets values to preference whether specific permissions is granted
     *
     * @param context Context for permission check
     */
    synchronized public static void syncPermissionMask(Context context) {
        // The preferences are bound once, to the first caller's context. getStoredMask and
        // storeMask depend on this having run.
        if (preferences == null) {
            preferences = context.getSharedPreferences("env", Context.MODE_PRIVATE);
        }

        // Until the service locator is ready, nothing is compared or stored, so changes made
        // meanwhile are reported by a later sync.
        if (!ServiceLocator.isReady()) return;

        // The new mask starts at zero and gains the bits of each granted permission among the
        // seven below; other permissions are not tracked. It is stored and logged only on change,
        // e.g. "mask 5 - 4" when a stored 5 becomes 4.
        MaskHolder newMask = new MaskHolder(0);
        int oldMask = getStoredMask();
        applyPermissionMask(PermissionManager3.fineLocationPermission, context, oldMask, newMask);
        applyPermissionMask(PermissionManager3.coarseLocationPermission, context, oldMask, newMask);
        applyPermissionMask(PermissionManager3.backgroundLocationPermission, context, oldMask, newMask);
        applyPermissionMask(PermissionManager3.phoneStatePermission, context, oldMask, newMask);
        applyPermissionMask(PermissionManager3.activityRecognitionPermission, context, oldMask, newMask);
        applyPermissionMask(PermissionManager3.bluetoothConnectPermission, context, oldMask, newMask);
        applyPermissionMask(PermissionManager3.bluetoothScanPermission, context, oldMask, newMask);
        if (newMask.value != oldMask) {
            storeMask(newMask.value);
            PingManager.getInstance().logMessage(PingManager.EventType.permission, "mask " + oldMask + " - " + newMask.value);
        }
    }

    public static void applyPermissionMask(
            PermissionItem permissionSpec, Context context, int oldMask, MaskHolder newMask) {
        // A grant is reported only when none of the type's bits were set in the old mask, and a
        // revoke only when all were; for a single-bit type these are exact opposites. On the first
        // sync the stored mask defaults to 0, so each granted permission is reported as a grant.
        if (PermissionUtils.isPermissionGranted(permissionSpec.name, context)) {
            newMask.value |= permissionSpec.type.value;
            if ((oldMask & permissionSpec.type.value) == 0) {
                PingManager.getInstance().logMessage(PingManager.EventType.permission, "grant " + permissionSpec.name);
                broadcastPermissionChange(context, permissionSpec.name, true);
            }
        } else {
            if ((oldMask & permissionSpec.type.value) == permissionSpec.type.value) {
                PingManager.getInstance().logMessage(PingManager.EventType.permission, "revoke " + permissionSpec.name);
                broadcastPermissionChange(context, permissionSpec.name, false);
            }
        }
    }

    /**
     * Check whether activity recognition permission is granted
     *
     * @param context - Context from caller
     * @return True if activity recognition is allowed, otherwise false
     */
    static public boolean isActivityPermissionGranted(@NonNull Context context) {
        return PermissionUtils.isPermissionGranted(PermissionManager3.activityRecognitionPermission.name, context);
    }

    /*
     * Returns true if the user had allowed permissions importants for the app, false otherwise
     */
    static public boolean hasBackgroundAccessAlias(@NonNull Context context) {
        return hasBackgroundAccessLegacy(context);
    }

    static public boolean isCoarseLocationGranted(@NonNull Context context) {
        return PermissionUtils.isPermissionGranted(PermissionManager3.coarseLocationPermission.name, context);
    }

    /**
     * Permissions of inactive apps may get automatically reset; apps can be exempt from that
     *
     * @param context Context to use API to check for that
     * @return True on Android 11 and above if this app is not exempt from the auto revoke
     */
    static public boolean isAutoRevokeAllowed(@NonNull Context context) {
        boolean autorevork_allow = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PackageManager pm = context.getPackageManager();
            boolean result = !pm.isAutoRevokeWhitelisted();
            autorevork_allow = result;
        }
        return autorevork_allow;
    }

    static public boolean isBackgroundPermissionGranted(@NonNull Context context) {
        return PermissionUtils.isPermissionGranted(PermissionManager3.backgroundLocationPermission.name, context);
    }

    static public boolean isFineAndCoarseGranted(@NonNull Context context) {
        return PermissionUtils.isPermissionGranted(PermissionManager3.fineLocationPermission.name, context)
                && PermissionUtils.isPermissionGranted(PermissionManager3.coarseLocationPermission.name, context);
    }

    static public boolean isPermissionGranted(@NonNull String permission, @NonNull Context context) {
        return ContextColors.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static public boolean isPhoneStateGranted(@NonNull Context context) {
        return PermissionUtils.isPermissionGranted(PermissionManager3.phoneStatePermission.name, context);
    }

    static public boolean isNearbyDevicesGranted(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return PermissionUtils.isPermissionGranted(PermissionManager3.notificationPermission.name, context);
        return true;
    }

    static public boolean isStorageGranted(@NonNull Context context) {
        return PermissionUtils.isPermissionGranted(PermissionManager3.storagePermission.name, context);
    }

    static public boolean isRecordAudioGranted(@NonNull Context context) {
        return PermissionUtils.isPermissionGranted(PermissionManager3.recordAudioPermission.name, context);
    }

    public static SharedPreferences preferences;

    /**
     * Defaults to 0 when nothing is stored. preferences must already have been set by
     * syncPermissionMask.
     */
    public static int getStoredMask() {
        return preferences.getInt("mask", 0);
    }

    public static void storeMask(int mask) {
        // apply() writes to disk asynchronously, but the new value is visible to getStoredMask at
        // once.
        preferences.edit().putInt("mask", mask).apply();
    }

    /**
     * Mutable box so applyPermissionMask can add bits to the caller's mask, which a plain int
     * parameter could not.
     */
    public static class MaskHolder {
        public int value;

        public MaskHolder(int value) {
            this.value = value;
        }
    }
}
