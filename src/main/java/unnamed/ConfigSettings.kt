/*
 * Top-level configuration model read with Gson. Each section is mapped from the JSON key named in
 * its SerializedName and starts as a default instance, so a section missing from the JSON keeps
 * its defaults. Setters are private, so other code can only read sections, while Gson fills them
 * by reflection.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class ConfigSettings {
    companion object

    @SerializedName("compensation")
    var compensation : CompensationConfig = CompensationConfig()
        private set

    @SerializedName("crash_detection")
    var crashDetection : CrashDetectConfig = CrashDetectConfig()
        private set


    @SerializedName("algo_params")
    var algoParams : AlgoParamsConfig = AlgoParamsConfig()
        private set


    @SerializedName("data_transfer")
    var dataTransfer : DataTransfer = DataTransfer()
        private set

    @SerializedName("compliance")
    var compliance : ComplianceConfig = ComplianceConfig()
        private set

    @SerializedName("data_collection")
    var dataCollection : DataCollectionConfig = DataCollectionConfig()
        private set

    @SerializedName("trip_detection")
    var tripDetection : TrackingConfig = TrackingConfig()
        private set

    @SerializedName("general")
    var general : GeneralConfig = GeneralConfig()
        private set

}
