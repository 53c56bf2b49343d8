/*
 * Holds the app's configuration sections as Gson-mapped properties. Each property starts as a
 * fresh default instance, so a section absent from the JSON stays non-null. The private setters
 * keep other code from replacing sections.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class AppConfig {

    /**
     * Gson matches the JSON key given here, not the property name, so a property can be renamed
     * without breaking parsing.
     */
    @SerializedName("driving_events")
    var drivingEvents: DrivingBehaviorConfig = DrivingBehaviorConfig()
        private set

    @SerializedName("compensation")
    var compensation: CompensationConfig2 = CompensationConfig2()
        private set

    @SerializedName("url")
    var url: UrlsConfig = UrlsConfig()
        private set

    @SerializedName("theme")
    var theme: BrandConfig = BrandConfig()
        private set

    @SerializedName("compliance")
    var compliance: ProtectionSettings = ProtectionSettings()
        private set

    @SerializedName("ui_components")
    var uiComponents: ContactCardsConfig = ContactCardsConfig()
        private set

    @SerializedName("ui_features")
    var uiFeatures: UiFeaturesConfig = UiFeaturesConfig()
        private set

    companion object {
    }

    /**
     * Told whether a requested config update arrived.
     */
    interface UpdateListener {
        fun onUpdated()
        fun onFailed()
    }
}
