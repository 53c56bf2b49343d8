/*
 * Process-wide static state and helpers for reporting app and device identity. init copies version
 * codes, version names and the package name into static fields, taking the app values from
 * DeviceInfo2 in debug mode and from the PackageManager otherwise; until it runs, the fields keep
 * their initial defaults. AppInfo's getters read those fields live, and writePhoneData and toMap
 * turn the same AppInfo values into a JSON object or a map. writeDeviceJson adds locale, unit and
 * sensor details to a JsonWriter. Readiness combines the coreReady flag with DeviceInfo2's
 * registration, and several helpers read persisted values through ServiceLocator3.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class SdkState {
    /**
     * These defaults are what the getters below return until init overwrites them.
     */
    public static String packageName = "unknown";
    public static int appVersionCode = 0;
    public static int buildVersionCode = 0;
    public static String buildVersionName = "";
    public static String appVersionName = "";

    public static final Object lock = new Object();

    /** Set once the SDK's services are built (ServiceLocator.initialize). */
    private static volatile boolean coreReady = false;

    public static boolean isCoreReady() {
        return coreReady;
    }

    /**
     * The field is volatile, so a flag set on one thread is seen by readers on other threads
     * without locking.
     */
    public static void setCoreReady(boolean ready) {
        coreReady = ready;
    }

    /** The app side is ready once setup registered a driver. */
    public static boolean isAppReady() {
        // Both must hold, and the core check comes first, so DeviceInfo2 is not consulted at all
        // while the core is not ready.
        return coreReady && DeviceInfo2.getInstance().isRegistered();
    }

    public static int getBuildVersionCode() {
        return buildVersionCode;
    }

    public static String getBuildVersionName() {
        return buildVersionName;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static boolean isUserLoggedIn() {
        // Counts as logged in whenever storageManager.getInt yields anything other than 0, which
        // is also the fallback passed in.
        return ServiceLocator3.storageManager.getInt("user_id", 0) != 0;
    }

    // writes the phone data object
    public static void writeAppInfo(JsonWriter jsonWriter) throws IOException {
        // Uses the shared AppInfo singleton, so the values written reflect the most recent init
        // call.
        SdkState.writePhoneData(jsonWriter, SdkState.AppInfo.getInstance());
    }

    public static Map getAppInfoMap() {
        return toMap(SdkState.AppInfo.getInstance());
    }

    /**
     * Prefers the primary and secondary lines; only when both are empty are the three fallback
     * lines gathered, and joinLimited then applies the length cap. Null input gives null, and so
     * does an address with no non-empty part, because joinLimited returns null for an empty array.
     */
    public static String buildAddress(AddressInfo addressInfo) {
        if (addressInfo != null) {
            LinkedList<String> linkedList = new LinkedList();
            String primary = addressInfo.getPrimaryLine();
            if (!TextUtils.isEmpty(primary)) {
                linkedList.add(primary);
            }
            String secondary = addressInfo.getSecondaryLine();
            if (!TextUtils.isEmpty(secondary)) {
                linkedList.add(secondary);
            }
            // the other parts are only used when neither of the first two is set
            if (linkedList.isEmpty()) {
                String firstFallback = addressInfo.getFirstFallbackLine();
                if (!TextUtils.isEmpty(firstFallback)) {
                    linkedList.add(firstFallback);
                }
                String secondFallback = addressInfo.getSecondFallbackLine();
                if (!TextUtils.isEmpty(secondFallback)) {
                    linkedList.add(secondFallback);
                }
                String thirdFallback = addressInfo.getThirdFallbackLine();
                if (!TextUtils.isEmpty(thirdFallback)) {
                    linkedList.add(thirdFallback);
                }
            }
            return SdkState.joinLimited((String[]) linkedList.toArray(new String[linkedList.size()]));
        }
        return null;
    }

    // joins the parts with commas, stopping before the text reaches 60 characters
    public static String joinLimited(String[] strArr) {
        String sb;
        if (strArr == null || strArr.length == 0) {
            return null;
        }
        // A single part is returned whole, even past 60 characters; only the multi-part path
        // applies the limit.
        if (strArr.length == 1) {
            sb = strArr[0];
        } else {
            StringBuilder sb2 = new StringBuilder();
            for (String str : strArr) {
                // The first part is always taken; each later part is added only while the current
                // length plus its own stays under 60, and the loop stops at the first that does
                // not fit. With parts of 30, 25 and 10 characters: 30+25=55 passes, giving 57 with
                // the ", " separator, then 57+10=67 stops, so the third part is dropped. The
                // separator is not counted in the check.
                if (sb2.length() != 0 && sb2.length() + str.length() >= 60) {
                    break;
                }
                if (sb2.length() > 0) {
                    sb2.append(", ");
                }
                sb2.append(str);
            }
            sb = sb2.toString();
        }
        // An empty joined string is reported as null, the same as an empty array.
        if (TextUtils.isEmpty(sb)) {
            return null;
        }
        return sb;
    }

    /**
     * Config and user id come from ServiceLocator3; the guid set first is always replaced below by
     * userData's guid, or cleared when that is null.
     */
    public static UserInfo buildUserInfo() {
        UserInfo info = new UserInfo();

        info.setGuid("farmers_guid");
        info.setConfig(ServiceLocator3.configController.getCurrentConfig());
        info.setUserId(ServiceLocator3.storageManager.getInt("user_id", 0));

        String guid = ServiceLocator3.userData.getGuid();
        if(guid == null) {
            info.setGuid("");
        }
        else {
            info.setGuid(guid);
        }

        return info;
    }

    /**
     * Writes only name/value pairs itself, so the caller must already have a JSON object open.
     * Region and country come from a Session built on the app context, and the method adds the
     * user info, time, brand, carrier, locale names, unit system and sensors. Any IOException or
     * JSONException is printed and swallowed, leaving the writer holding the pairs written so far.
     */
    public static void writeDeviceJson(JsonWriter jsonWriter) {
        Session session = new Session(ServiceLocator3.appContext);
        String regionCode = session.getRegionCode();
        String country = session.getCountry();
        try {
            UserInfo userInfo = ServiceLocator3.applicationApi.getUserInfo();
            // User info is written only when the API returns one.
            if(userInfo != null)
                userInfo.writeTo(jsonWriter);

            jsonWriter.name("time").value(DateFormatUtils.formatTime(System.currentTimeMillis(), ""));
            jsonWriter.name("brand").value(Build.BRAND);

            jsonWriter.name("country").value(country);

            jsonWriter.name("carrier").value(session.getCarrier());

            jsonWriter.name("locale").value(SdkUtils.getLocale().getDisplayName());
            String displayLanguage = SdkUtils.getLocale().getISO3Language();
            String displayCountry = SdkUtils.getLocale().getISO3Country();

            // Starts as "Imperial", and only the checks below can switch it to "Metric".
            String units = "Imperial";

            // picks the unit system from the country codes
            if (regionCode.equals("")) {
                if ((country.contains("") || country.contains("") || country.contains("") || country.contains("")) ? false : true) {
                    units = "Metric";
                }
            } else if (!country.contains("") && !country.contains("") && !country.contains("") && !country.contains("") && !displayCountry.contains("") && !displayCountry.contains("") && !displayCountry.contains("")) {
                if (!displayCountry.contains("")) {
                    units = "Metric";
                }
            }

            boolean imperial = !units.equals("Metric");

            // Persists the choice as 1 for imperial or 0 for metric before the units name is
            // written.
            ServiceLocator3.storageManager.putInt("units_imperial", (imperial ? 1 : 0), false);
            jsonWriter.name("units").value(units);
            jsonWriter.name("lang").value(displayLanguage);

            SensorAvailability.writeSensors(jsonWriter);

            Location location = LocationPolicy.getLastLocation(ServiceLocator3.appContext);
            JSONArray coordinates = new JSONArray();
            if (location != null) {
                coordinates.put(location.getLatitude());
                coordinates.put(location.getLongitude());
            } else {
                coordinates.put(0);
                coordinates.put(0);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a HashMap from the same AppInfo getters that writePhoneData uses; being a HashMap, it
     * does not keep insertion order, and a key put twice keeps only its last value.
     */
    public static Map<String, Object> toMap(AppInfo appInfo) {
        Map<String, Object> identityMap = new HashMap<String, Object>();
        identityMap.put("app_instance_id", appInfo.getAppIncId());
        identityMap.put("", "Android");
        identityMap.put("", appInfo.getOsRelease());
        identityMap.put("imei", appInfo.getImei());
        identityMap.put("", appInfo.getBuildAppVersionName());
        identityMap.put("app_build", appInfo.getAppBuildCode());
        identityMap.put("bundle", appInfo.getBundleName());
        identityMap.put("host_app_ver", appInfo.getHostAppVersion());
        identityMap.put("host_app_build", appInfo.getHostAppBuild());
        identityMap.put("model", appInfo.getModel());
        identityMap.put("device_name", appInfo.getDeviceName());
        identityMap.put("crash_algo_spec_version", appInfo.getCrashAlgoSpecVersion());
        identityMap.put("crash_algo_simulator_version", appInfo.getCrashAlgoSimulatorVersion());
        identityMap.put("java_sim_producer_version", appInfo.getJavaSimProducerVersion());
        identityMap.put("", appInfo.getUserId());
        identityMap.put("app_type", appInfo.getAppType());
        return identityMap;
    }

    /**
     * Emits a "phone_data" name followed by a nested object, so the writer must be inside an open
     * object. Each AppInfo getter runs at write time, and getImei may create and persist a new
     * device id.
     */
    public static void writePhoneData(JsonWriter jsonWriter, AppInfo appInfo) throws IOException {
        jsonWriter.name("phone_data");
        jsonWriter.beginObject();
        jsonWriter.name("app_instance_id").value(appInfo.getAppIncId());
        jsonWriter.name("").value("Android");

        // OS version
        jsonWriter.name("").value(appInfo.getOsRelease());

        jsonWriter.name("imei").value(appInfo.getImei());

        // app version name
        jsonWriter.name("").value(appInfo.getBuildAppVersionName());

        // app code
        jsonWriter.name("app_build").value(appInfo.getAppBuildCode());

        // package name
        jsonWriter.name("bundle").value(appInfo.getBundleName());

        jsonWriter.name("host_app_ver").value(appInfo.getHostAppVersion());

        jsonWriter.name("host_app_build").value(appInfo.getHostAppBuild());

        // phone model
        jsonWriter.name("model").value(appInfo.getModel());

        // device name
        jsonWriter.name("device_name").value(appInfo.getDeviceName());

        jsonWriter.name("crash_algo_spec_version").value(appInfo.getCrashAlgoSpecVersion());

        jsonWriter.name("crash_algo_simulator_version").value(appInfo.getCrashAlgoSimulatorVersion());

        jsonWriter.name("java_sim_producer_version").value(appInfo.getJavaSimProducerVersion());

        jsonWriter.name("").value(appInfo.getUserId());

        jsonWriter.name("app_type").value(appInfo.getAppType());

        jsonWriter.endObject();
    }

    public static int getAppVersionCodeValue() {
        return appVersionCode;
    }

    public static int getDebugVersionCode() {
        return DeviceInfo2.getInstance().getVersionCode();
    }

    public static String getDebugVersionName() {
        return DeviceInfo2.getInstance().getVersionName();
    }

    public static String getAppVersionNameValue() {
        return appVersionName;
    }

    /**
     * In debug mode the code comes from DeviceInfo2 instead of the PackageManager.
     */
    public static int getAppVersionCodeOrDebug(Context context) {
        if (DeviceInfo2.getInstance().isDebugMode()) {
            return getDebugVersionCode();
        }

        return readVersionCode(context);
    }

    /**
     * On API 28 (P) and up the long version code is cast to int, which keeps only its low 32 bits;
     * older releases read the int versionCode field. A missing package yields 0.
     */
    public static int readVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) packageInfo.getLongVersionCode();
            }
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException unused) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        if (DeviceInfo2.getInstance().isDebugMode()) {
            return getDebugVersionName();
        }
        return readVersionName(context);
    }

    /**
     * A missing package yields the string "0".
     */
    public static String readVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException unused) {
            return "0";
        }
    }

    /**
     * Synchronized so concurrent first calls cannot each generate and store a different id. A new
     * id is a random UUID with its hyphens removed, 32 hex characters, saved through userData so
     * that later calls return the same value.
     */
    public static synchronized String getOrCreateGuid() {
        String guid = ServiceLocator3.userData.getDeviceId();
        if (guid == null) {
            guid = ("" + UUID.randomUUID().toString()).trim().replace("-", "").replace(" ", "");
            ServiceLocator3.userData.setDeviceId(guid);
        }
        return guid;
    }

    @SuppressLint("MissingPermission")
    public static String getBluetoothName() {
        String str = "";
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter != null) {
                String name = PermissionUtils.isLegacyLocationGranted(ServiceLocator3.appContext) ? defaultAdapter.getName() : str;
                if (name != null) {
                    return name;
                }
            } else {
                return str;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * App values may come from DeviceInfo2 in debug mode, while build values always come from the
     * PackageManager, so the two pairs can differ. A "-debug" marker is removed from the app name,
     * so "2.1-debug" becomes "2.1". Call this before AppInfo is read, or its getters return the
     * initial defaults.
     */
    public static void init(Context context) {
        appVersionCode = getAppVersionCodeOrDebug(context);
        appVersionName = getVersionName(context);
        if (appVersionName.contains("-debug")) {
            appVersionName = appVersionName.replace("-debug", "");
        }
        buildVersionCode = readVersionCode(context);
        buildVersionName = readVersionName(context);
        packageName = context.getPackageName();
    }

    /**
     * Lazily created singleton, guarded by a synchronized getInstance, whose getters hold no
     * state: each call reads SdkState, Build, ServiceLocator3 or RideStatsSnapshot again, so the
     * values follow later init calls or storage changes.
     */
    public static class AppInfo {

        public static AppInfo instance;

        public static synchronized AppInfo getInstance() {
            if (instance == null) {
                instance = new AppInfo();
            }
            return instance;
        }

        public String getAppIncId() {
            return ServiceLocator3.storageManager.getString("pref_app_inc_id");
        }

        public String getOsRelease() {
            return Build.VERSION.RELEASE;
        }

        public String getImei() {
            // Returns the persisted device id from getOrCreateGuid, creating it on first use.
            return SdkState.getOrCreateGuid();
        }

        public String getModel() {
            // Joined as BRAND_MODEL, so brand B and model M give "B_M".
            return Build.BRAND + "_" + Build.MODEL;
        }

        public String getBuildAppVersionName() {
            return SdkState.getAppVersionName();
        }

        public int getAppBuildCode() {
            return SdkState.getAppVersionCode();
        }

        public String getBundleName() {
            return SdkState.getPackageName();
        }

        /**
         * Host values are always the PackageManager values, so in debug mode they can differ from
         * getBuildAppVersionName and getAppBuildCode.
         */
        public String getHostAppVersion() {
            return SdkState.getBuildVersionName();
        }

        public int getHostAppBuild() {
            return SdkState.getBuildVersionCode();
        }

        public String getDeviceName() { return SdkState.getBluetoothName(); }

        public String getCrashAlgoSpecVersion() {
            return RideStatsSnapshot.getFormatVersion();
        }

        public String getCrashAlgoSimulatorVersion() {
            return RideStatsSnapshot.getSdkVersion();
        }

        public String getJavaSimProducerVersion() {
            return RideStatsSnapshot.getVersionName();
        }

        /**
         * Reads the same stored user_id that isUserLoggedIn checks.
         */
        public int getUserId() {
            return ServiceLocator3.storageManager.getInt("user_id", 0);
        }

        public int getAppType() {
            return SdkUtils.getApiVersion();
        }
    }
}
