/*
 * Holds one battery event for Gson, with each field marked @Expose and given a serialized name.
 * The local date-time string is computed once, at construction, from the timestamp.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BatteryEvent(type: Int, timestamp: Long, charging: Int, batteryLevel: Int) {
    @Expose
    @SerializedName("event_type")
    private var type = 0

    @Expose
    @SerializedName("tsd")
    private var timestamp: Long = 0

    @Expose
    @SerializedName("charging")
    private var charging = 0

    @Expose
    @SerializedName("bat_level")
    private var batteryLevel: Int

    @Expose
    @SerializedName("local_dt")
    private val localDateTime: String

    init {
        this.type = type
        this.timestamp = timestamp
        this.charging = charging
        this.batteryLevel = batteryLevel
        // Formats the same timestamp with a zone offset at the end, so that the string and the tsd
        // field always agree.
        localDateTime = DateFormatUtils.formatTime(timestamp, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
    }

    override fun toString(): String {
        // Labels the formatted string eventDt here, while its JSON name is local_dt.
        return "BatteryEvent(" +
                "type=" + type +
                ", timestamp=" + timestamp +
                ", charging=" + charging +
                ", bat_level=" + batteryLevel +
                ", eventDt='" + localDateTime + '\''.toString() +
                ')'.toString()
    }
}
