/*
 * Gson type token for deserializing a list of Wi-Fi hotspot entries.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class WifiHotspotListToken : TypeToken<List<WifiHotspotsReport.WifiHotspot>>()
