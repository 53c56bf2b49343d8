package unnamed

import com.google.gson.stream.JsonWriter

/**
 * Writes one named section of a trip file as a JSON object. A failure inside the section is
 * logged, so the sections written before and after it still reach the file.
 */
object SafeJsonWriter {
    @JvmStatic
    fun write(key: String, writer: JsonWriter, body: (JsonWriter) -> Unit) {
        try {
            writer.name(key)
            writer.beginObject()
            body(writer)
            writer.endObject()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
