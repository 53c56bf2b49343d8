/*
 * Report that streams its base fields and then a "hotspots" array of ssid and bssid objects
 * through a Gson JsonWriter. Each hotspot's values are copied from an Android ScanResult when the
 * hotspot is built.
 */
package unnamed;

import android.net.wifi.ScanResult;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class WifiHotspotsReport extends BaseReport {

    public final List<WifiHotspot> hotspots;

    public WifiHotspotsReport(@NonNull String reportName,
                       long duration,
                       @NonNull String startTs,
                       @NonNull String endTs,
                       @NonNull List<WifiHotspot> hotspots)
    {
        super(reportName, duration, startTs, endTs);
        this.hotspots = hotspots;
    }

    /**
     * Writes a name and then an array, so the writer must be inside an open object; an empty list
     * writes "hotspots":[].
     */
    public final void writeHotspots(JsonWriter writer, List<WifiHotspot> hotspots) throws IOException {
        writer.name("hotspots");
        writer.beginArray();

        for (WifiHotspot hotspot : hotspots) {
            writer.beginObject();

            // A null ssid or bssid is written as JSON null, because JsonWriter.value(String)
            // writes null for null.
            writer.name("ssid").value(hotspot.ssid);
            writer.name("bssid").value(hotspot.bssid);

            writer.endObject();
        }

        writer.endArray();
    }

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        // Base fields come first and the hotspots array follows; this method writes no beginObject
        // or endObject itself.
        super.writeJson(writer);
        writeHotspots(writer, hotspots);
    }

    public static class WifiHotspot {
        @SerializedName("bssid")
        private final String bssid;

        @SerializedName("ssid")
        private final String ssid;

        /**
         * Copies SSID and BSSID from the scan result at construction, so the hotspot keeps no
         * reference to the ScanResult.
         */
        public WifiHotspot(ScanResult scanResult) {
            this.ssid = scanResult.SSID;
            this.bssid = scanResult.BSSID;
        }
    }
}
