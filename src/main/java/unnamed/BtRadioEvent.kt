package unnamed

import com.google.gson.stream.JsonWriter

/** The Bluetooth radio state during a trip (BluetoothAdapter.STATE_*). */
class BtRadioEvent(
    type: String,
    ts: Long,
    val state: Int,
    timing: String,
    sessionType: String,
) : BaseReport(type, ts, timing, sessionType) {

    override fun writeJson(writer: JsonWriter) {
        super.writeJson(writer)
        writer.name("state").value(state.toLong())
    }
}
