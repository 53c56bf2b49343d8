package unnamed

import com.google.gson.stream.JsonWriter

/** The device was locked or unlocked (state "locked"/"unlocked"). */
class LockStateEvent(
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
