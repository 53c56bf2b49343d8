/*
 * Wraps a WifiInfo that may be null. The SSID and BSSID getters return an empty string when no
 * WifiInfo was given, and the platform's value otherwise.
 */
package unnamed;

import android.net.wifi.WifiInfo;

public class WifiInfoWrapper {
    public final WifiInfo wifiInfo;

    public WifiInfoWrapper(WifiInfo wifiInfo2) {
        this.wifiInfo = wifiInfo2;
    }

    public String getSsid() {
        if (this.wifiInfo != null) {
            return this.wifiInfo.getSSID();
        }
        return "";
    }

    public String getBssid() {
        if (this.wifiInfo != null) {
            return this.wifiInfo.getBSSID();
        }
        return "";
    }

    public String getEmptyString() {
        // Returns an empty string whether or not wifiInfo is set.
        if (this.wifiInfo == null) {
            return "";
        }
        return "";
    }
}
