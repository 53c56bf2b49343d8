/*
 * Gson-mapped session event fields. Envelope wraps any payload with phone data and the SDK format
 * version, both captured at construction. EventType and SessionType hold the wire strings for
 * event and session kinds.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Base class for Driver Session Event Data
 */
open class SessionEvent {
    @SerializedName("session_type")
    var sessionType: String? = null

    @SerializedName("reason")
    var reason: String? = null

    @SerializedName("timestamp")
    var timestamp: Long = 0

    @SerializedName("trip_id")
    var tripId: String? = null

    /**
     * Data envelope with phone data and format version
     */
    class Envelope<T>(content: T) {
        @SerializedName("data")
        val data: T = content

        @SerializedName("phone_data")
        private val phoneData: Map<*, *> = DeviceInfo3.generatePhoneData()

        @SerializedName("format_ver")
        private val formatVersion: String = SdkUtils.getSdkVersion()
    }

    enum class EventType(val value: String) {
        /**
         * value holds the wire string, which can differ from the constant name: speed_check maps
         * to sp_check.
         */
        speed_check("sp_check"), trip("trip"), idle("idle")
    }

    enum class SessionType(val value: String) {
        connect("connect"), disconnect("disconnect"), start("start"), end("end")
    }
}
