package unnamed

import com.google.gson.stream.JsonWriter

/** The screen was switched on or off (state "on"/"off"). */
class ScreenStateEvent(
    type: String,
    ts: Long,
    val state: String,
    timing: String,
    sessionType: String,
) : BaseReport(type, ts, timing, sessionType) {

    override fun writeJson(writer: JsonWriter) {
        super.writeJson(writer)
        writer.name("state").value(state)
    }
}
