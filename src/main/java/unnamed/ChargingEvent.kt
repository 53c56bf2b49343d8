package unnamed

import com.google.gson.stream.JsonWriter

/** Charging changed during a trip: battery level (%) and charging state. */
class ChargingEvent(
    type: String,
    ts: Long,
    timing: String,
    sessionType: String,
    val level: Int,
    val state: Int,
) : BaseReport(type, ts, timing, sessionType) {

    override fun writeJson(writer: JsonWriter) {
        super.writeJson(writer)
        writer.name("level").value(level.toLong())
        writer.name("state").value(state.toLong())
    }
}
