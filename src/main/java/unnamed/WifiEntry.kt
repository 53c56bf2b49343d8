package unnamed

import com.google.gson.annotations.SerializedName

/** The server's answer to a Wi-Fi events upload, kept under "pref_wifi_d_list". */
class WifiEntry(
    @SerializedName("received") val received: Int = 0,
    @SerializedName("ts") val timestamp: Long = 0L,
)
