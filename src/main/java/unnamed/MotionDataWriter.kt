/*
 * Writes a "motionData" object holding a "stepSessions" array into an open JsonWriter, and each
 * batch serializes itself; an empty list gives an empty array. The writer must be inside an
 * object, since a name is written first.
 */
package unnamed

import com.google.gson.stream.JsonWriter
import java.io.IOException

class MotionDataWriter {
    fun writeMotionData(
        writer: JsonWriter,
        dataSource: TripDataSource,
        config: ConfigSettings
    ) {
        try {
            writer.name("motionData")
            writer.beginObject()
            writer.name("stepSessions")
            writer.beginArray()
            val stepSessions = dataSource.getStepSessions()
            if (!stepSessions.isEmpty()) {
                for (batch in stepSessions) {
                    batch.writeJson(writer)
                }
            }
            writer.endArray()

            writer.endObject()
        } catch (ioe: IOException) {
            ioe.printStackTrace()
        }
    }

    companion object {
    }
}
