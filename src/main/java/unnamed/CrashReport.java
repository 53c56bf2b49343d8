/*
 * Holds the crash report as Gson maps it: each field carries its JSON name through
 * @SerializedName, and plain getters and setters let the report be filled step by step.
 * buildClientInfo is the only logic here; it reads platform details from Build and the app version
 * through DeviceInfo3.
 */
package unnamed;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * The crash report POSTed to crashes: ids, device and client info, settings, the detection
 * window, where it happened (track), the trip part and, once the raw data is added, the GPS trail
 * and trip info.
 */
public class CrashReport {
    @SerializedName("crash_id")
    private String crashId;
    @SerializedName("trip_id")
    private String tripId;
    /**
     * A raw Map, so its keys and values are whatever the caller puts in.
     */
    @SerializedName("device_info")
    private Map deviceInfo;
    @SerializedName("client_info")
    private Map<String, Object> clientInfo;
    /**
     * A primitive, so a report where this was never set sends false.
     */
    @SerializedName("crash_detection_enabled")
    private boolean crashDetectionEnabled;
    @SerializedName("settings")
    private PrivacySettings settings;
    @SerializedName("sensor_window")
    private SensorWindow sensorWindow;
    @SerializedName("track")
    private TrackTiming track;
    @SerializedName("report")
    private ReportBody report;
    @SerializedName("platform_settings")
    private PlatformSettings platformSettings;
    @SerializedName("sdk_version")
    private String sdkVersion;
    /**
     * Same type as sensorWindow but a separate JSON key; setting one does not set the other.
     */
    @SerializedName("sensor_data")
    private SensorWindow sensorData;
    @SerializedName("trip_info")
    private TripInfo tripInfo;

    /** The client the report comes from: OS, its version, the device model and the app version. */
    public static Map<String, Object> buildClientInfo() {
        // A new HashMap on each call, so callers can add entries without affecting later reports.
        Map<String, Object> info = new HashMap<>();
        // os is the literal "android". os_version is the release string, while api_level is the
        // integer SDK level.
        info.put("os", "android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("api_level", Build.VERSION.SDK_INT);
        info.put("model", Build.MODEL);
        // Without the app context, both app-version keys are left out entirely rather than set to
        // null.
        if (ServiceLocator3.appContext != null) {
            info.put("app_version", DeviceInfo3.readVersionName(ServiceLocator3.appContext));
            info.put("app_version_code", DeviceInfo3.readVersionCode(ServiceLocator3.appContext));
        }
        return info;
    }

    public String getCrashId() { return crashId; }
    public void setCrashId(String crashId) { this.crashId = crashId; }
    public String getTripId() { return tripId; }
    public void setTripId(String tripId) { this.tripId = tripId; }
    /**
     * Returns the stored map itself, so changes made through it show in the report.
     */
    public Map getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(Map deviceInfo) { this.deviceInfo = deviceInfo; }
    public Map<String, Object> getClientInfo() { return clientInfo; }
    public void setClientInfo(Map<String, Object> clientInfo) { this.clientInfo = clientInfo; }
    public boolean isCrashDetectionEnabled() { return crashDetectionEnabled; }
    public void setCrashDetectionEnabled(boolean enabled) { this.crashDetectionEnabled = enabled; }
    public PrivacySettings getSettings() { return settings; }
    public void setSettings(PrivacySettings settings) { this.settings = settings; }
    public SensorWindow getSensorWindow() { return sensorWindow; }
    public void setSensorWindow(SensorWindow sensorWindow) { this.sensorWindow = sensorWindow; }
    public TrackTiming getTrack() { return track; }
    public void setTrack(TrackTiming track) { this.track = track; }
    public ReportBody getReport() { return report; }
    public void setReport(ReportBody report) { this.report = report; }
    public PlatformSettings getPlatformSettings() { return platformSettings; }
    public void setPlatformSettings(PlatformSettings platformSettings) { this.platformSettings = platformSettings; }
    public String getSdkVersion() { return sdkVersion; }
    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public SensorWindow getSensorData() { return sensorData; }
    public void setSensorData(SensorWindow sensorData) { this.sensorData = sensorData; }
    public TripInfo getTripInfo() { return tripInfo; }
    public void setTripInfo(TripInfo tripInfo) { this.tripInfo = tripInfo; }
}
