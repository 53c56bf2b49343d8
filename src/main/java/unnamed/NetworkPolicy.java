package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a network policy with a type and parameters.
 */
public class NetworkPolicy {
    /**
     * An enum that represents the type of network the request is allowed to be on.
     */
    public enum ReachMode {
        /**
         * Allow requests only if connected to WiFi.
         */
        WIFI,
        /**
         * Allow requests for any network type.
         */
        ANY
    }
    /**
     * The type of request.
     */
    @SerializedName("type")
    private final String type;
    /**
     * The network this request is usable on: "wifi" or "any".
     */
    @SerializedName("reach")
    private final String reach;
    /**
     * The number of seconds to wait between retries if on WiFi.
     */
    @SerializedName("retry_wifi_sec")
    private final int retryWifiSec;
    /**
     * The number of seconds to wait between retries if on any network.
     */
    @SerializedName("retry_any_sec")
    private final int retryAnySec;
    /**
     * Whether or not the policy handler should try to resend after sending a success if it could
     * not attempt on sending failure.
     */
    @SerializedName("conf")
    private final boolean conf;

    /**
     * Value class that holds the config settings associated with a request.
     * @param type The type of request.
     * @param reachMode The type of network.
     * @param conf Whether or not the policy handler should try to resend after sending a success if
     *     it could not attempt on sending failure.
     * @param retryWifiSec The number of seconds to wait between retries if on WiFi.
     * @param retryAnySec The number of seconds to wait between retries if on any network.
     */
    public NetworkPolicy(String type, ReachMode reachMode, boolean conf, int retryWifiSec,
                  int retryAnySec) {
        this.type = type;
        this.reach = (reachMode == ReachMode.WIFI ? "wifi" : "any");
        this.retryWifiSec = retryWifiSec;
        this.retryAnySec = retryAnySec;
        this.conf = conf;
    }

    /**
     * Returns the network type that this request must be made on.
     */
    public ReachMode getReachMode() {
        return this.reach.equals("wifi") ? ReachMode.WIFI : ReachMode.ANY;
    }

    /**
     * Returns whether or not the policy handler should try to resend after sending a success if it
     * could not attempt on sending failure.
     */
    public boolean isConf() {
        return this.conf;
    }

    /**
     * Returns the number of seconds to wait between retries if on any network.
     */
    public long getRetryAnySec() {
        return this.retryAnySec;
    }

    /**
     * Returns the number of seconds to wait between retries if on WiFi.
     */
    public long getRetryWifiSec() {
        return this.retryWifiSec;
    }

    /**
     * Returns the type of request that this network policy can handle.
     */
    public String getType() {
        return this.type;
    }
}
