/*
 * Gson wrapper that writes a list of activity records under the JSON key android; it has only a
 * setter.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

    public class PlatformSettings {
    @SerializedName("android")
    @Expose
    private List<ActivityRecognitionCollector.ActivityRecord> androidEntries;

    public void setAndroidEntries(List<ActivityRecognitionCollector.ActivityRecord> androidEntries) {
        this.androidEntries = androidEntries;
    }
}
