package unnamed;

import android.content.Context;

import com.earnix.android.drive_it.R;

/**
 * The SDK's build-time identity and switches: the licence key (from the licence file), the app's
 * signing certificate, the server domains and the feature flags. Domains, versions and flags
 * come from the app's own resources (values/*_core.xml), so a build or a test points them
 * elsewhere without code changes.
 */
public class DeviceInfo2 {
    private static final DeviceInfo2 INSTANCE = new DeviceInfo2();
    private volatile Context appContext;
    private volatile String licenseKey;

    /** The server environments; the id is what SdkUtils stores as the chosen domain type. */
    public enum ApiType {
        PROD(0),
        DEV(1),
        TEST(2);

        private final int value;

        ApiType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown ids fall back to PROD. */
        public static ApiType getTypeById(int id) {
            for (ApiType type : values()) {
                if (type.value == id) {
                    return type;
                }
            }
            return PROD;
        }
    }

    public static DeviceInfo2 getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context; the SDK calls this before anything reads a value. */
    public static void attach(Context context) {
        INSTANCE.appContext = context.getApplicationContext();
    }

    private Context context() {
        Context context = appContext;
        return context != null ? context : ServiceLocator3.appContext;
    }

    private boolean flag(int resId) {
        return context().getResources().getBoolean(resId);
    }

    /** The licence key that the passed licence check kept, or null before it passed. */
    public String getLicenseKey() {
        return licenseKey;
    }

    void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    /** SHA-1 of the app's signing certificate, or null when the package has no readable signature. */
    public String getCertificate(Context context) {
        try {
            return SignatureHelper.Companion.getSignatureSha1Hex(context);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getProdDomain() {
        return context().getString(R.string.sdk_domain_prod);
    }

    public String getDevDomain() {
        return context().getString(R.string.sdk_domain_dev);
    }

    public String getTestDomain() {
        return context().getString(R.string.sdk_domain_test);
    }

    public String getDeviceId(Context context) {
        return SdkState.getOrCreateGuid();
    }

    public int getVersionCode() {
        return context().getResources().getInteger(IntResources.SDK_VERSION_CODE);
    }

    public String getVersionName() {
        return context().getString(StringResources.SDK_VERSION_NAME);
    }

    public int getApiVersion() {
        return context().getResources().getInteger(R.integer.sdk_api_version);
    }

    /** How many trips the SDK keeps in storage; older ones are dropped. */
    public int getTripLimit() {
        return context().getResources().getInteger(R.integer.sdk_trip_limit);
    }

    /** The SDK version as reported with the compliance status: name and code. */
    public String getAppGroup() {
        return getVersionName();
    }

    public String getAppName() {
        return String.valueOf(getVersionCode());
    }

    public boolean isTripEnabled() {
        return isTripRecordingAllowed();
    }

    public boolean isReportingEnabled() {
        return flag(R.bool.sdk_compliance_reporting);
    }

    /** A driver is registered once setup has stored its GUID. */
    public boolean isRegistered() {
        return ServiceLocator3.userData.getDriverGuid() != null;
    }

    public boolean isEnabled() {
        return flag(R.bool.sdk_feature_enabled);
    }

    public boolean isPingEnabled() {
        return flag(R.bool.sdk_ping_enabled);
    }

    public boolean isEncryptionEnabled() {
        return flag(R.bool.sdk_encryption_enabled);
    }

    public boolean isDebugMode() {
        return flag(R.bool.sdk_debug_mode);
    }

    public boolean isVerboseLogging() {
        return flag(R.bool.sdk_verbose_logging);
    }

    public boolean isBatteryCheckExempt() {
        return flag(R.bool.sdk_battery_check_exempt);
    }

    public boolean isRefreshEnabled() {
        return flag(R.bool.sdk_refresh_enabled);
    }

    public boolean isCrashHandlerEnabled() {
        return flag(R.bool.sdk_crash_handler_enabled);
    }

    public boolean isTripRecordingAllowed() {
        return flag(R.bool.sdk_trip_recording_allowed);
    }

    public boolean isWalkingDetected() {
        return flag(R.bool.sdk_walking_detection);
    }

    public boolean isSpeedDetectionEnabled() {
        return flag(R.bool.sdk_speed_detection_enabled);
    }

    public boolean isGeoTrackingSkipped() {
        return flag(R.bool.sdk_geo_tracking_skipped);
    }

    public boolean isScreenStateReportingEnabled() {
        return flag(R.bool.sdk_screen_state_reporting);
    }

    public boolean isTrailTrimmingEnabled() {
        return flag(R.bool.sdk_trail_trimming);
    }

    public boolean isAutoSaveEnabled() {
        return flag(R.bool.sdk_auto_save);
    }

    public boolean isEndLocationTrackingEnabled() {
        return flag(R.bool.sdk_end_location_tracking);
    }

    public boolean isEndLocationSaveAllowed() {
        return flag(R.bool.sdk_end_location_save_allowed);
    }

    public boolean isEndLocationSaveSuppressed() {
        return flag(R.bool.sdk_end_location_save_suppressed);
    }

    public boolean isEndLocationSaveBlocked() {
        return flag(R.bool.sdk_end_location_save_blocked);
    }
}
