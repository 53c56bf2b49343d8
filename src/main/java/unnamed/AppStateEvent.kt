package unnamed

import com.google.gson.stream.JsonWriter

/** The app went to the foreground or the background (state "foreground"/"background"). */
class AppStateEvent(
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
