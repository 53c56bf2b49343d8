package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Static handlers for system state broadcasts. Stored previous values make most of them log and
 * broadcast only on a change. All of them except handleDataConnectivity return early when no user
 * is logged in.
 */
public class SystemStateReceiver {

    /**
     * Computes time jump if necessary
     *
     * @return difference in milli seconds or 0 if time-jump is not found
     */
    public static long computeTimeJump() {
        // Compares how far the wall clock moved with how far elapsedRealtime moved since the
        // stored pair, then stores a new pair, so every call starts a new baseline. Example:
        // 60,000 ms elapsed while the clock moved 3,660,000 gives 3,600,000. A missing (0) or
        // pre-reboot stored pair yields a large delta.
        long delta = 0;

        long el = ServiceLocator3.storageManager.getLong("p_t_el", 0);
        long di = ServiceLocator3.storageManager.getLong("p_t_ep", 0);

        // The baseline is replaced before the delta is computed from the old values read above.
        ServiceLocator3.storageManager.put("p_t_ep", System.currentTimeMillis(), false);
        ServiceLocator3.storageManager.put("p_t_el", SystemClock.elapsedRealtime(), false);

        long dt = (SystemClock.elapsedRealtime() - el);

        // Compute time jump delta
        delta = (System.currentTimeMillis() - di) - dt;

        // Anything less than 1s is unimportant
        if (Math.abs(delta) < 1000) {
            // Jumps of at least 1 s in either direction are returned, backward ones as negative.
            delta = 0;
        }

        return delta;
    }


    /**
     * Called on airplane mode changes
     *
     * @param context application context
     */
    public static void handleAirplaneMode(Context context) {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }

        // A geofence update is requested only when airplane mode turns off.
        final boolean airplaneModeOn = NetworkUtil.Companion.isAirplaneModeOn(context);
        if (!airplaneModeOn) {
            GeoFenceUpdates.Companion.enqueueReasonWork(GeoFenceUpdates.GeoUpdateReason.AIRPLANE_MODE);
        }
    }


    /**
     * Called on sdk start
     *
     * @param context application context
     */
    public static void handleSdkStart(Context context) {
        if (!SdkUtils.isSdkReady()) {
            return;
        }

        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }


        PermissionUtils.syncPermissionMask(context);
        ServiceHelper.onSdkStart();
    }


    /**
     * Called on user bluetooth state changes
     *
     * @param context application context
     * @param intent  receives intent
     */
    public static void handleBluetoothState(Context context, Intent intent) {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }

        // Intialize intent for bluetooth state changes
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // Only the final ON and OFF states are handled. Transitional states and ERROR are ignored.
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
            ComplianceStatusReporter.INSTANCE.reportStatusFromRegistry();
            ComplianceRegistry.getInstance().requestUnitsUpdate();

            // Broadcast new state if any third-party apps want to know
            Intent btIntent = new Intent("com.pririvia.sdk.BT_STATE");
            btIntent.putExtras(intent.getExtras());

            ArrayList<BluetoothDevice3> deviceList;
            // A null string, an empty string or a null parse result all count as no connections.
            String value = ServiceLocator3.storageManager.getString("bt_d_c_n_lst");

            if (value == null) {
                deviceList = new ArrayList();
            } else {
                if (TextUtils.isEmpty(value)) {
                    deviceList = new ArrayList();
                } else {
                    Type type = new TypeToken<ArrayList<BluetoothDevice3>>() {
                    }.getType();
                    deviceList = ServiceLocator3.gson.fromJson(value, type);
                }
            }

            boolean hasConnections = (deviceList != null && !deviceList.isEmpty());

            // Notify third-party recipients and internally
            btIntent.putExtra("extra.HAS_BT_CONNECTIONS", hasConnections);
            // On power-off, a disconnect for "all" is sent before the stored list is removed and
            // the broadcast goes out.
            if (state == BluetoothAdapter.STATE_OFF) {
                // Fire synthetic disconnects on BT power-off
                BluetoothConnectionHandler.BluetoothDeviceStore.sendBtEvent(SessionEvent.SessionType.disconnect, "all",
                        0, "");
            }

            // Cleared on every ON/OFF change, so the next change reports no connections unless the
            // key is stored again.
            ServiceLocator3.storageManager.remove("bt_d_c_n_lst");
            BroadcastSender.getInstance(context).sendBroadcast(btIntent);
        }
    }


    /**
     * Called on system start
     *
     * @param context application context
     */
    public static void handleSystemStart(Context context) {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }

        PermissionUtils.syncPermissionMask(context);
        handleDataConnectivity(context);
    }


    /**
     * Called on app boot
     */
    public static void handleAppBoot() {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }

        PingManager.getInstance().log(PingManager.EventType.app_boot);

        // Reset on every app boot.
        ServiceLocator3.storageManager.put("pref_geo_rqst_count", 0, false);

        // Detect mobile device time jumps (physical time changes) during uptime
        ServiceLocator3.storageManager.put("p_t_ep", System.currentTimeMillis(), false);
        ServiceLocator3.storageManager.put("p_t_el", SystemClock.elapsedRealtime(), false);

        // Alarms do not survive a reboot: the standby reset alarm is armed again.
        SmResetTask.reset(ServiceLocator3.appContext);
        ServiceHelper.onAppBoot();
    }


    /**
     * Called on app shutdown
     */
    public static void handleAppShutdown() {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }

        PingManager.getInstance().log(PingManager.EventType.app_shut);
    }


    /**
     * Called on power state changes
     *
     * @param context application context
     */
    public static void handlePowerState(Context context) {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }
        PermissionUtils.syncPermissionMask(context);

        // Calculate new state
        SdkUtils.updateBatteryState(context, ServiceLocator3.configController.getConfig());

        // Broadcast new state if any third-party apps want to know
        Intent intent = new Intent("com.pririvia.sdk.POWER_STATE");
        BroadcastSender.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Called on sundry system time changes
     *
     * @param context receives context
     * @param intent  receives intent
     */
    public static void handleTimeChange(Context context, Intent intent) {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }

        PermissionUtils.syncPermissionMask(context);

        // Detect time JUMPS
        if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            // Only a positive delta is logged, and here delta is either 0 or at least 1000 in size.
            long delta = computeTimeJump();
            if (delta > 0) {
                String msg = intent.getStringExtra("time-zone") + ",dt:" + delta;
                PingManager.getInstance().logMessage(PingManager.EventType.app_timezone_change, msg);
            }

        } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
            long delta = computeTimeJump();
            if (Math.abs(delta) > 0) {
                String msg = "dt:" + delta;
                PingManager.getInstance().logMessage(PingManager.EventType.app_time_change, msg);
            }
        }
        // Resets the baseline again. Its result is discarded, and for other actions this is the
        // only call.
        computeTimeJump();
    }


    /**
     * Called on wifi state state changes
     *
     * @param context application context
     * @param intent  receives intent
     */
    public static void handleWifiState(Context context, Intent intent) {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }

        PermissionUtils.syncPermissionMask(context);

        // Get net state
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

        // Consider only disabled and enabled states
        if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_ENABLED) {
            // -1 means no stored state. Log and broadcast happen only when the state differs, so
            // the first report always counts as a change.
            int orgValue = ServiceLocator3.storageManager.getInt("prf_wifi_k", -1);
            if (orgValue == -1 || wifiState != orgValue) {
                ServiceLocator3.storageManager.put("prf_wifi_k", wifiState, false);
                WifiStore.addEntry(WifiEvent.current(context, wifiState));
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        // Store as disabled
                        PingManager.getInstance().log(PingManager.EventType.app_disable_wifi);

                        // Broadcast new state if any third-party apps want to know
                        Intent intentDisable = new Intent("com.pririvia.sdk.WIFI_STATE");
                        // extra.STATE is 0 for disabled and 1 for enabled, the same for every
                        // *_STATE broadcast here.
                        intentDisable.putExtra("extra.STATE", 0);
                        BroadcastSender.getInstance(context).sendBroadcast(intentDisable);
                        break;

                    case WifiManager.WIFI_STATE_ENABLED:
                        // Store as enabled
                        PingManager.getInstance().log(PingManager.EventType.app_enable_wifi);

                        // Broadcast new state if any third-party apps want to know
                        Intent intentEnable = new Intent("com.pririvia.sdk.WIFI_STATE");
                        intentEnable.putExtra("extra.STATE", 1);
                        BroadcastSender.getInstance(context).sendBroadcast(intentEnable);
                        break;

                }
            }
        }

    }


    /**
     * Called on data connectivity state changes
     *
     * @param context application context
     */
    public static void handleDataConnectivity(Context context) {
        // There is no login check here. Disabling is reported only after a stored 1, so never on
        // the first call. Enabling is reported whenever the stored value is not 1, including the
        // first call. requestUnitsUpdate runs on every call while data is on, but only on a
        // transition when it is off.
        Intent intentBroadcast = null;

        // Get mobile data state
        boolean hasDataConnection = NetworkUtil.Companion.isMobileDataEnabled(context);

        if (!hasDataConnection) {
            int orgValue = ServiceLocator3.storageManager.getInt("prf_mda_k", -1);
            // Has changed?
            if (orgValue == 1) {
                // Store as disabled
                PingManager.getInstance().log(PingManager.EventType.app_disable_data);

                // Broadcast new state if any third-party apps want to know
                intentBroadcast = new Intent("com.pririvia.sdk.DATA_STATE");
                intentBroadcast.putExtra("extra.STATE", 0);

                ComplianceRegistry.getInstance().requestUnitsUpdate();
            }
            ServiceLocator3.storageManager.put("prf_mda_k", 0, false);
        } else {
            int orgValue = ServiceLocator3.storageManager.getInt("prf_mda_k", -1);
            if (orgValue != 1) {
                // Store as enabled
                PingManager.getInstance().log(PingManager.EventType.app_enable_data);

                // Broadcast new state if any third-party apps want to know
                intentBroadcast = new Intent("com.pririvia.sdk.DATA_STATE");
                intentBroadcast.putExtra("extra.STATE", 1);
            }
            ComplianceRegistry.getInstance().requestUnitsUpdate();
            ServiceLocator3.storageManager.put("prf_mda_k", 1, false);
        }

        // Send broadcast if any
        if (intentBroadcast != null) {
            BroadcastSender.getInstance(context).sendBroadcast(intentBroadcast);
        }
    }


    /**
     * Called on location state changes
     *
     * @param context application context
     */
    public static void handleLocationState(Context context) {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }

        PermissionUtils.syncPermissionMask(context);

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean hasGps = false;
        // Any exception, including from a null manager, leaves the provider counted as disabled.
        try {
            hasGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        boolean hasNetloc = false;
        try {
            hasNetloc = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        // Each provider is compared with its stored 0 or 1. The default -1 makes the first call a
        // change for both.
        int changed = 0;

        // Store as enabled if gps
        if ((hasGps ? 1 : 0) != ServiceLocator3.storageManager.getInt("prf_gps_k", -1)) {
            if (hasGps) {
                PingManager.getInstance().log(PingManager.EventType.app_gps_enabled);
            } else {
                PingManager.getInstance().log(PingManager.EventType.app_gps_disabled);
            }
            ServiceLocator3.storageManager.put("prf_gps_k", hasGps ? 1 : 0, false);
            changed = 1;
        }

        // Store as enabled if network localization
        if ((hasNetloc ? 1 : 0) != ServiceLocator3.storageManager.getInt("prf_net_k", -1)) {
            if (hasNetloc) {
                PingManager.getInstance().log(PingManager.EventType.app_enable_net_loc);
            } else {
                PingManager.getInstance().log(PingManager.EventType.app_disable_net_loc);
            }
            ServiceLocator3.storageManager.put("prf_net_k", hasNetloc ? 1 : 0, false);
            changed = 1;
        }

        // Send state if either has changed
        if (changed != 0) {


            // LOC_STATE is 1 only when both providers are on. If either is off it is 0.
            if (hasGps && hasNetloc) {
                // Restart our geofence manager
                GeoFenceUpdates.Companion.refreshFencesForReason(GeoFenceUpdates.GeoUpdateReason.LOCATION_SERVICES_ENABLED);


                // Notify clients
                Intent intent = new Intent("com.pririvia.sdk.LOC_STATE");
                intent.putExtra("extra.STATE", 1);
                BroadcastSender.getInstance(context).sendBroadcast(intent);
            } else {
                // Notify clients
                Intent intent = new Intent("com.pririvia.sdk.LOC_STATE");
                intent.putExtra("extra.STATE", 0);
                BroadcastSender.getInstance(context).sendBroadcast(intent);
            }

        }
    }


    /**
     * Called on location state changes
     *
     * @param context application context
     */
    public static void handleLocationAndData(Context context) {
        // Location state is handled before data connectivity.
        handleLocationState(context);
        handleDataConnectivity(context);
    }


    /**
     * Call on location state recheck
     *
     * @param context application context
     */
    public static void handleLocationCheck(Context context) {
        handleLocationState(context);
    }
}
