/*
 * Serializes a finished trip's data into JSON files and acts as one step of a TripLifecycle.
 * startUpload registers this dumper and then the given recorder on a fresh lifecycle, and reports
 * the lifecycle's success to an optional callback. When the lifecycle calls perform, the dumps run
 * on a background executor and completion is posted back to the main looper. Each dump builds one
 * JSON object in memory with a JsonWriter and delegates the body to a serializer. It then hands
 * the text to DrivingFileManager under a file type and the trip's detection timestamp.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.io.StringWriter

class DataDumper(
    val tripDataSource: EventSink2,
    val config: ConfigSettings,
    val fileManager: DrivingFileManager
) : TripLifecycle.Part {
    fun interface DumpCallback {
        fun onDumpComplete(success: kotlin.Boolean)
    }

    internal fun startUpload(recorder: TripRecorder2, callback: DumpCallback?) {
        val lifecycle = TripLifecycle()

        lifecycle.add(this)
        lifecycle.add(recorder)

        lifecycle.start { success: kotlin.Boolean ->
            notifyCallback(
                callback,
                success
            )
        }
    }

    override fun perform(listener: TripLifecycle.Completion) {
        // Serialization and file writes block, so the dump runs off the calling thread and the
        // listener is told only after dumpAll returns.
        BackgroundExecutor.getInstance().execute { dumpAndNotify(listener) }
    }

    fun dumpAll() {
        PingManager.instance.logMessage(
            PingManager.EventType.develop,
            "driving - strt data dmp"
        )

        // Trip info, pass events and research data are written in this order. An IOException
        // caught inside one dump does not stop the next.
        dumpTripFile()
        dumpTripEvents()
        dumpResearchFile()

        val mem: LongArray = BluetoothSupport.utils.getMemoryUsage()
        PingManager.instance.logMessage(
            PingManager.EventType.memory_status,
            "u:" + mem[0] + ", t:" + mem[1] + ", l:" + mem[2]
        )

        PingManager.instance.logMessage(
            PingManager.EventType.develop,
            "driving - finish data dmp"
        )
    }

    fun dumpTripEvents() {
        // Pass-event data is written only when at least one pass event was recorded; otherwise no
        // DRV_PASS entry is created.
        if (!tripDataSource.drivePassEvents
                .isEmpty()
        ) {
            val sw = StringWriter()
            val writer = JsonWriter(sw)

            try {
                writer.beginObject()


                TripDataWriter2().writeTripData(writer, tripDataSource, config)

                writer.endObject()

                // Closing flushes the writer and fails with an IOException if the JSON document is
                // incomplete, before the buffered text is read.
                writer.close()

                fileManager.writeTripEntry(
                    DrivingFileManager.DrivingFileType.DRV_PASS,
                    tripDataSource.detectionTimestamp(),
                    sw.toString()
                )
            } catch (e: IOException) {
                PingManager.instance.logMessage(
                    PingManager.EventType.debug,
                    "driving - pss-ev dmp failed! " + e.message
                )
                e.printStackTrace()
            }
        }
    }

    fun dumpResearchFile() {
        PingManager.instance.logMessage(
            PingManager.EventType.develop,
            "driving - strt rsrch file dmp"
        )
        val researchData = tripDataSource.getResearchData()
        // A missing research payload, or one without items, skips the RESEARCH file entirely.
        if (researchData != null && researchData.hasItems) {
            val sw = StringWriter()
            val writer = JsonWriter(sw)
            writer.beginObject()


            TripJsonWriter().writeTrip(writer, tripDataSource, config)

            try {
                writer.endObject()
                writer.close()

                fileManager.writeTripEntry(
                    DrivingFileManager.DrivingFileType.RESEARCH,
                    tripDataSource.detectionTimestamp(),
                    sw.toString()
                )
            } catch (e: IOException) {
                e.printStackTrace()

                PingManager.instance.logMessage(
                    PingManager.EventType.debug,
                    "driving - rsch file dmp failed! " + e.message
                )
            }
        }
    }

    fun dumpTripFile() {
        PingManager.instance.logMessage(
            PingManager.EventType.develop,
            "driving - strt driving file dmp"
        )
        val sw = StringWriter()
        val writer = JsonWriter(sw)
        try {
            writer.beginObject()


            TripJsonSerializer().writeTrip(writer, tripDataSource, config)

            writer.endObject()
            writer.close()

            fileManager.writeTripEntry(
                DrivingFileManager.DrivingFileType.TRIP_INFO,
                tripDataSource.detectionTimestamp(),
                sw.toString()
            )
        } catch (e: IOException) {
            PingManager.instance.logMessage(
                PingManager.EventType.debug,
                "driving - trip file dmp failed, " + e.message
            )

            e.printStackTrace()
        }
    }

    private fun dumpAndNotify(listener: TripLifecycle.Completion) {
        dumpAll()

        // The listener is invoked on the main thread, not on the executor thread that did the
        // dump.
        Handler(Looper.getMainLooper()).post(Runnable { notifyListener(listener) })
    }

    companion object {
        private fun notifyListener(listener: TripLifecycle.Completion) {
            listener.onComplete()
        }

        private fun notifyCallback(callback: DumpCallback?, dumpCompleteSuccess: kotlin.Boolean) {
            // A null callback just means the caller ignores the result; the lifecycle still runs.
            if (callback != null) {
                callback.onDumpComplete(dumpCompleteSuccess)
            }
        }
    }
}
