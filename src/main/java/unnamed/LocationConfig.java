/*
 * Location settings mapped by Gson. Each field reads the JSON key named in its annotation and
 * keeps its initial 0 when that key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class LocationConfig {
    @SerializedName("periodic_valid_dist_m")
    public long periodicValidDistance = 0;
    @SerializedName("valid_max_loc_accur_m")
    public long validMaxLocAccuracy = 0;
    @SerializedName("slc_treshold_m")
    public long slcThreshold = 0;
    @SerializedName("delayed_topology_update_sec")
    public long delayedTopologyUpdateSec = 0;
    @SerializedName("fuse_loc_max_timeout_sec")
    public long fuseLocMaxTimeoutSec = 0;
    // The geofences' notification responsiveness in ms; 0 leaves the platform default.
    @SerializedName("responsiveness_ms")
    public int responsivenessMs = 0;

    /**
     * Returns responsivenessMs unchanged.
     */
    public int getParameter() {
        return responsivenessMs;
    }
}
