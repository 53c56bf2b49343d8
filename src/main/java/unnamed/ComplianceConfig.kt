/*
 * Holds compliance settings that Gson fills from the power_saving_mode and supported_os keys. Each
 * field falls back to a default PowerSettings or SupportedOs when its key is absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ComplianceConfig(
        @SerializedName("power_saving_mode")
        val psm:PowerSettings = PowerSettings(),
        @SerializedName("supported_os")
        val supportedOs:SupportedOs = SupportedOs()
) {

    data class SupportedOs(
            @SerializedName("ios_major_ver")
            private var iosMajorVer:String = "0",
            @SerializedName("android_major_ver")
            public var androidMajorVer:String = "0") {

    }
}
