package unnamed

import com.google.gson.annotations.SerializedName

/**
 * What the SDK records during a trip ("data_collection"): the sensor streams written to the trip
 * files (SensorConfig), the collectors' sensors with their rates in Hz, the pressure history, the
 * Wi-Fi scan switch, the barometer buffer length and the in-trip BLE scan.
 */
class DataCollectionConfig {
    @SerializedName("sensors_config")
    val sensorConfig = SensorConfig()

    @SerializedName("settings")
    val settings = Settings()

    @SerializedName("barometer")
    val barometer = Barometer()

    @SerializedName("trip_config")
    val tripConfig = TripConfig()

    /** Scans run during a trip: the BLE scan of other devices ("oth_conf"). */
    class TripConfig {
        @SerializedName("oth_conf")
        val otherConfig = BleConfig()
    }

    class Settings {
        @SerializedName("sensors")
        val sensors = Sensors()

        @SerializedName("pressure")
        val pressure = Pressure()

        @SerializedName("wifi")
        val wifi = Wifi()
    }

    class Sensors {
        @SerializedName("accelerometer")
        val accelerometer = SensorSetting()

        @SerializedName("gyroscope")
        val gyroscope = SensorSetting()

        @SerializedName("magnetometer")
        val magnetometer = SensorSetting()
    }

    data class SensorSetting(
        @SerializedName("enabled") val isEnabled: Boolean = false,
        @SerializedName("frequency") val frequency: Int = 0
    )

    data class Pressure(
        @SerializedName("enabled") val isEnabled: Boolean = false,
        @SerializedName("history_sec") val historySeconds: Int = 0
    )

    data class Wifi(
        @SerializedName("enabled") val enabled: Boolean = false
    )

    class Barometer {
        @SerializedName("buffer")
        val baroBuffer = BaroBuffer()
    }

    data class BaroBuffer(
        @SerializedName("max_buffer_len") val maxBufferLen: Int = 0
    )
}
