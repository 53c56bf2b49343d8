/*
 * Gson payload of sensor samples. The tsd array is stored only when sensor settings are enabled in
 * the current config, otherwise it stays null, while timestamps and rotation rates are always
 * kept.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SensorData2 {
    @SerializedName("tsd")
    @Expose
    private long[] tsd;
    @SerializedName("timestamp")
    @Expose
    private long[] timestamps;
    @SerializedName("rotate_rate")
    @Expose
    private float[][] rotateRates;

    public SensorData2(final long[] tsd, final long[] timestamps, final float[][] rotateRates) {
        if (ServiceLocator3.configController.getConfig().getSensorSettings().isEnabled()) {
            this.tsd = tsd;
        }
        this.timestamps = timestamps;
        this.rotateRates = rotateRates;
    }
}
