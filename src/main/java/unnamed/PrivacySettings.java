package unnamed;

import com.google.gson.annotations.SerializedName;

/** How the report was made: from the stored test report, and in trip recording mode. */
public class PrivacySettings {
    @SerializedName("stored_report")
    private boolean storedReport;
    @SerializedName("recording_mode")
    private boolean recordingMode;

    public static PrivacySettings build(boolean storedReport, boolean recordingMode) {
        PrivacySettings settings = new PrivacySettings();
        settings.storedReport = storedReport;
        settings.recordingMode = recordingMode;
        return settings;
    }

    public boolean isStoredReport() { return storedReport; }
    public boolean isRecordingMode() { return recordingMode; }
}
