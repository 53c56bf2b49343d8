package unnamed

import com.google.gson.stream.JsonWriter

/** The user's detected activity during a trip (Play services activity type and confidence). */
class ActivityStateEvent(
    type: String,
    ts: Long,
    val activity: Int,
    val confidence: Int,
    timing: String,
    sessionType: String,
) : BaseReport(type, ts, timing, sessionType) {

    override fun writeJson(writer: JsonWriter) {
        super.writeJson(writer)
        writer.name("activity").value(activity.toLong())
        writer.name("confidence").value(confidence.toLong())
    }
}
