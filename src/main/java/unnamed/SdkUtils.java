/*
 * Static helpers that read and write SDK state through ServiceLocator3's storage manager, database
 * and file system. They also drive resets, background-work toggles, battery gating, alarms,
 * identifiers and geographic math. Reset helpers clear preferences, cache and file metadata in a
 * fixed order. The battery and background toggles store a flag and act only when the new value
 * differs from the stored one. The distance and destination helpers are pure math over GeoPoint.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valrazo.infrastructure.workers.BaseWorker;
import com.pririvia.core.common.wrk.WorkScheduler;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the shared ServiceLocator3 state. Most of them need those components to be set
 * up first.
 */
public class SdkUtils {

    /**
     * Storage key for the install id. resetIdentifiers carries this value across a preference
     * wipe.
     */
    private static final String APP_INC_ID = "pref_app_inc_id";

    /**
     * Used by distanceMeters, which multiplies the result by 1609 to turn miles into meters.
     */
    public static final double EARTH_RADIUS_MILES = 3958.75d;
    /**
     * Storage key for the background-activity flag. A missing value reads as enabled.
     */
    private static final String IS_BACKGROUND_ACTIVITY_ENABLED = "com.pririvia.sdk.s_bg_a_en";

    public static SessionFileStore getFileMetaDataDao() {
        return ServiceLocator3.appDataBase.fileMetaDataDao();
    }

    public static void clearFileMetaData() {
        getFileMetaDataDao().clear();
    }

    /**
     * The stored trip is removed even when it is missing or fails to parse, so each stored value
     * can be read only once. A second call returns null.
     */
    public static FinishedTrip getFinishedTrip() {
        FinishedTrip result = null;
        String json = ServiceLocator3.storageManager.getString("trp_fnsh_st_obj");

        if (!isEmpty(json)) {
            try {
                result = ServiceLocator3.gson.fromJson(json, new TypeToken<FinishedTrip>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        ServiceLocator3.storageManager.remove("trp_fnsh_st_obj");
        return result;
    }

    public static synchronized void clearPrefs() {
        ServiceLocator3.storageManager.clear();
    }

    /**
     * Stops speed detection and discards any manual drive before caches, workers and preferences
     * are cleared, then hands the new user id and token to the application API last, once the old
     * state is gone.
     */
    public static synchronized void resetSdkState(Context context, String userId, String token) {
        TripRecordingManager.getInstance().stopSpeedDetection(context);
        TripRecordingManager.getInstance().stopDrivingManually(context, StopState.SaveMode.DISCARD);
        GeoFenceUpdates.Companion.refreshFences();
        clearCache();
        WorkScheduler.restartWorkers(context);
        clearPrefs();
        Preferences.getInstance().clear();
        ServiceLocator3.applicationApi.reset(context, userId, token);
    }

    /**
     * Saves the install id and API domain type before the wipe and writes them back afterwards, so
     * they are the only two values that survive. File metadata is cleared on a background thread,
     * so it may still exist when this returns.
     */
    public static void resetIdentifiers() {
        String bas = getAppIncId();
        DeviceInfo2.ApiType api = getDomainApiType();
        clearPrefs();
        clearCache();
        scheduleClear();
        Preferences.getInstance().clear();
        setAppIncId(bas);
        setDomainApiType(api);
    }

    public static DeviceInfo2.ApiType getDomainApiType() {
        // A missing value reads as id 0, which getTypeById maps to a type.
        return DeviceInfo2.ApiType.getTypeById(ServiceLocator3.storageManager.getInt("prf_dbg_dmn_api_type_k", 0));
    }

    /**
     * Always adds the "v2-" prefix. DEV and TEST use their own domain only when it is non-empty
     * and otherwise fall back to the prod domain, as does any other type.
     */
    public static String getApiUrl(DeviceInfo2.ApiType type) {
        String domain = "v2-";
        if (type == DeviceInfo2.ApiType.DEV && !isEmpty(DeviceInfo2.getInstance().getDevDomain())) {
            return domain + DeviceInfo2.getInstance().getDevDomain();
        }
        if (type == DeviceInfo2.ApiType.TEST && !isEmpty(DeviceInfo2.getInstance().getTestDomain())) {
            return domain + DeviceInfo2.getInstance().getTestDomain();
        }
        return domain + DeviceInfo2.getInstance().getProdDomain();
    }

    /**
     * Logs every call as 1 or 0, but changes nothing when the requested state equals the stored
     * one. Disabling refreshes fences, broadcasts, stores the flag and cancels the periodic
     * worker. Enabling stores the flag first, then triggers a geofence update and schedules
     * periodic execution for both the true and the false variant.
     */
    public static void setBackgroundRefresh(boolean z, Context context) {
        boolean backgroundActivityEnabled = isBgActivityEnabled();
        PingManager.getInstance().logMessage(PingManager.EventType.sdk_bg_refresh, (z ? 1 : 0) + "");
        if (backgroundActivityEnabled != z) {
            if (!z) {
                GeoFenceUpdates.Companion.refreshFences();
                broadcastBgExecDisabled(context);
                setBgActivityEnabled(z);
                WorkScheduler.cancelWorker(context, "PeriodicExecutionWorker");
                return;
            }
            setBgActivityEnabled(z);
            GeoFenceUpdates.Companion.onReasonUpdate(ServiceLocator3.appContext, GeoFenceUpdates.GeoUpdateReason.BG_ACTIVITY_ENABLED);
            WorkScheduler.schedulePeriodicExecution(true, BaseWorker.ReplacePolicy.SOFT_REPLACE);
            WorkScheduler.schedulePeriodicExecution(false, BaseWorker.ReplacePolicy.SOFT_REPLACE);
        }
    }

    public static boolean isSdkReady() {
        return SdkState.isCoreReady() && SdkState.isAppReady() && ServiceLocator3.appContext != null;
    }


    public static void scheduleClear() {
        BackgroundExecutor.getInstance().execute(() -> clearFileMetaData());
    }

    public static String newCrId() {
        // Produces "cr_" plus the UUID's 32 hex digits in upper case, with the dashes removed.
        return "cr_" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static String newAppId() {
        return "ap_" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static int getApiVersion() {
        return DeviceInfo2.getInstance().getApiVersion();
    }

    public static String getSdkVersion() {
        return "6";
    }

    public static String getConstantId() {
        return "123";
    }

    public static String getSessionId() {
        // Passes the decimal user id to the hash helper; with no stored user id this is "0".
        return "se_" + SignatureHelper.Companion.sha256Base64(String.valueOf(getUserId()));
    }

    public static String getInstallId() {
        return getAppIncId();
    }

    public static Locale getLocale() {
        // Takes the first entry of the configuration's locale list and needs the application
        // context to be set.
        return ServiceLocator3.appContext.getResources().getConfiguration().getLocales().get(0);
    }

    public static boolean isGooglePixel() {
        String manufacturer = Build.MANUFACTURER;
        // True when the model name contains "pixel" in any case or the manufacturer is "google" in
        // any case. A null manufacturer always gives false.
        return manufacturer != null
                && ((Build.MODEL != null && Build.MODEL.toLowerCase().contains("pixel")) || manufacturer.toLowerCase().equals("google"));
    }

    // False only when the OS major version is newer than the configured supported version.
    public static boolean isOsVersionAllowed() {
        boolean resultOs = true;
        int allowedOsVersion;
        ComplianceConfig complianceConfig = ServiceLocator3.configController.getConfig().getCompliance();
        try {
            // A value that cannot be parsed becomes -1, which the next check treats as "no limit".
            allowedOsVersion = Integer.parseInt(complianceConfig.getSupportedOs().getAndroidMajorVer());
        } catch (NumberFormatException e) {
            allowedOsVersion = -1;
        }
        if (allowedOsVersion < 0) {
            return true;
        }
        String version = Build.VERSION.RELEASE;
        try {
            int osVersion;
            // Only the major part counts: a release of "14.1" parses as 14. If the release cannot
            // be parsed, the exception is printed and the result stays true.
            if (version.contains(".")) {
                osVersion = Integer.parseInt(version.substring(0, version.indexOf(".")));
            } else {
                osVersion = Integer.parseInt(version);
            }
            // For example, an allowed major of 13 and a release of "14" gives false, while "13.2"
            // or "12" gives true.
            if (osVersion > 0 && osVersion > allowedOsVersion) {
                resultOs = false;
            }
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
        }
        return resultOs;
    }

    public static void setAlarm(int i, long j, PendingIntent pendingIntent, Context context) {
        // The alarm is set only for a logged-in user. setAndAllowWhileIdle lets it fire even while
        // the device is idle.
        if (DeviceInfo3.isUserLoggedIn()) {
            ((AlarmManager) context.getSystemService("alarm")).setAndAllowWhileIdle(i, j, pendingIntent);
        }
    }

    public static void broadcastBgExecDisabled(Context context) {
        Intent intent = new Intent("sdk_bg_exec_dis");
        BroadcastSender.getInstance(context).send(intent);
    }

    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        ((AlarmManager) context.getSystemService("alarm")).cancel(pendingIntent);
    }

    public static void refreshRequestsIfEnabled(Context context) {
        if (DeviceInfo2.getInstance().isRefreshEnabled()) {
            CrashHandler.install(context);
        }
    }

    public static void updateBatteryState(Context context, ConfigSettings configSettings) {
        // Exempt devices skip the whole check and leave the stored flag untouched.
        if (!DeviceInfo2.getInstance().isBatteryCheckExempt()) {
            boolean isBatteryOk = isBatteryOk(context.getApplicationContext(), configSettings);
            // Stored flag that records whether battery-gated work is currently allowed; a missing
            // value reads as allowed.
            boolean tripEnableConfig = ServiceLocator3.storageManager.getBoolean("tr_re_all_b_bat", true);
            // Acts only on a change: if the battery is fine and work was blocked, it re-enables
            // work and checks charging; if the battery is low and work was allowed, it disables
            // work. Otherwise nothing runs.
            if (isBatteryOk) {
                if (!tripEnableConfig) {
                    ServiceLocator3.applicationApi.enableBatteryWork(context.getApplicationContext());
                    PingManager.getInstance().log(PingManager.EventType.app_battery_normal);
                    checkChargingState();
                }
            } else if (tripEnableConfig) {
                ServiceLocator3.applicationApi.disableBatteryWork(context.getApplicationContext());
                PingManager.getInstance().log(PingManager.EventType.app_battery_low);
            }
            // Writes the flag only when it differs, so repeated calls with the same battery state
            // do no storage writes.
            if (tripEnableConfig != isBatteryOk) {
                ServiceLocator3.storageManager.put("tr_re_all_b_bat", isBatteryOk, false);
            }
        }
    }

    public static void checkChargingState() {
        // getFinishedTrip removes the stored trip as it reads it, so this check also consumes any
        // trip that is stored.
        if (getFinishedTrip() != null) {
            GeoFenceUpdates.Companion.onReasonUpdate(ServiceLocator3.appContext, GeoFenceUpdates.GeoUpdateReason.CHARGING);
        }
    }

    public static boolean isBgActivityEnabled() {
        return ServiceLocator3.storageManager.getBoolean(IS_BACKGROUND_ACTIVITY_ENABLED, true);
    }

    public static void setBgActivityEnabled(boolean value) {
        ServiceLocator3.storageManager.put(IS_BACKGROUND_ACTIVITY_ENABLED, value, false);
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static boolean isBatteryOk(Context context, ConfigSettings configSettings) {
        boolean isExempt = DeviceInfo2.getInstance().isBatteryCheckExempt();
        boolean isBatteryOk = true;
        // The check runs only when the device is not exempt and the battery-level config is
        // enabled; otherwise the battery always counts as fine.
        if (!isExempt && configSettings.getTripDetection().getBatteryLevelConfig().getEnabled()) {
            BluetoothSupport.utils instance = BluetoothSupport.utils;
            int batteryPercent = instance.getBatteryPercent(context);
            // Low only when below threshold, not charging and the level is known
            if (batteryPercent < configSettings.getTripDetection().getBatteryLevelConfig().getThresholdPct()
                    && instance.getChargingState(context) != 1 && batteryPercent != -1) {
                // For example, a threshold of 20 and a level of 15 while not charging gives false.
                // Charging state 1, or an unknown level of -1, keeps it true.
                isBatteryOk = false;
            }
        }
        return isBatteryOk;
    }

    public static void setAppIncId(String appIncId) {
        ServiceLocator3.storageManager.put(APP_INC_ID, appIncId, false);
    }

    public static void setDomainApiType(DeviceInfo2.ApiType apiType) {
        ServiceLocator3.storageManager.put("prf_dbg_dmn_api_type_k", apiType.getValue(), false);
    }

    public static String getAppIncId() {
        return ServiceLocator3.storageManager.getString(APP_INC_ID);
    }

    public static int getUserId() {
        return ServiceLocator3.storageManager.getInt("user_id", 0);
    }

    public static void startTrackingService() {
        PermissionUtils.syncPermissionMask(ServiceLocator3.appContext);
    }

    // Haversine distance in meters.
    public static double distanceMeters(GeoPoint start, GeoPoint end) {
        // Haversine: the angle is found from half-angle sines of the latitude and longitude
        // deltas, then multiplied by the radius in miles and by 1609 to give meters. One degree of
        // latitude gives about 69.09 miles, or about 111,170 meters.
        double latitude = end.getLatitude() - start.getLatitude();
        double longitude = end.getLongitude() - start.getLongitude();
        double latitude2 = Math.toRadians(latitude);
        double longitude2 = Math.toRadians(longitude);
        double d = 2.0d;
        double sin = Math.sin(latitude2 / 2.0d) * Math.sin(latitude2 / 2.0d) + (Math.cos(Math.toRadians(start.getLatitude())) * Math.cos(Math.toRadians(end.getLatitude()))) * Math.sin(longitude2 / 2.0d) * Math.sin(longitude2 / 2.0d);
        return (((d * Math.atan2(Math.sqrt(sin), Math.sqrt(1.0d - sin))) * EARTH_RADIUS_MILES) * 1609);
    }

    // Point on the great circle from start towards end, the given number of meters away from start.
    public static GeoPoint destinationPoint(GeoPoint start, GeoPoint end, double radius) {
        double totalMeters = distanceMeters(start, end);
        // Returning here for identical points avoids dividing by zero in the fraction below.
        if (totalMeters == 0d) {
            return start;
        }
        // Fraction of the full path to travel: a radius of half the total distance lands halfway,
        // and a radius larger than the total goes past the end point along the same great circle.
        double distance = radius / totalMeters;
        double startLat = Math.toRadians(start.getLatitude());
        double startLng = Math.toRadians(start.getLongitude());
        double endLat = Math.toRadians(end.getLatitude());
        double deltaLng = Math.toRadians(end.getLongitude()) - startLng;

        double startLatSin = Math.sin(startLat);
        double endLatSin = Math.sin(endLat);
        double startLatCos = Math.cos(startLat);
        double endLatCos = Math.cos(endLat);
        double deltaLngCos = Math.cos(deltaLng);

        // sigma is the central angle between the two points and theta is the initial bearing from
        // start toward end; the result moves sigma times the fraction along that bearing.
        double sigma = Math.acos(startLatSin * endLatSin + startLatCos * endLatCos * deltaLngCos);
        double theta = Math.atan2(Math.sin(deltaLng) * endLatCos,
                startLatCos * endLatSin - startLatSin * endLatCos * deltaLngCos);

        double sigmaPart1 = sigma * distance;
        double sigmaPart2 = Math.sin(sigmaPart1);
        double sigmaPart3 = Math.cos(sigmaPart1);

        double latNext = Math.asin(startLatSin * sigmaPart3 + startLatCos * sigmaPart2 * Math.cos(theta));

        double gamma1 = Math.sin(theta) * sigmaPart2 * startLatCos;
        double gamma2 = sigmaPart3 - startLatSin * Math.sin(latNext);

        double lonNext = startLng + Math.atan2(gamma1, gamma2);

        double resultLat = Math.toDegrees(latNext);
        double resultLon = Math.toDegrees(lonNext);

        // Latitude is clamped to the poles, and the loops below wrap longitude into the range
        // above -180 and up to 180; for example, 190 becomes -170.
        if ((resultLat > 90d)) resultLat = 90d;
        if ((resultLat < -90d)) resultLat = -90d;

        while (resultLon > 180d) {
            resultLon -= 360d;
        }

        while (resultLon <= -180d) {
            resultLon += 360d;
        }

        return new GeoPoint(resultLat, resultLon);
    }

    /**
     * Null values are stored as empty strings so that every key appears in the output. If a
     * JSONException occurs, the result is the empty string rather than partial JSON.
     */
    public static String mapToJson(Map<String, Object> map) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();

            for (String key : map.keySet()) {

                Object value = map.get(key);
                if (value == null) {
                    value = "";
                }
                jsonObject.put(key, value);

            }

            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void clearCache() {
        ServiceLocator3.fileSystemManager.clearAll();
    }

}
