package unnamed

import com.google.gson.stream.JsonWriter
import java.io.StringWriter

/**
 * Writes one named section of a trip file as a JSON object. A failure inside the section is
 * logged, so the sections written before and after it still reach the file.
 */
object SafeJsonWriter {
    @JvmStatic
    fun write(key: String, writer: JsonWriter, body: (JsonWriter) -> Unit) {
        try {
            // The section is built in a writer of its own and copied in whole, so a failure
            // part-way leaves the file's writer untouched and the section out.
            val section = StringWriter()
            val sectionWriter = JsonWriter(section)
            sectionWriter.beginObject()
            body(sectionWriter)
            sectionWriter.endObject()
            sectionWriter.close()
            writer.name(key).jsonValue(section.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
