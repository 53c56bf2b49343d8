/*
 * Gathers CPU details for one trip in memory. writeAndClose then writes the whole log as one JSON
 * line to the trip's sensors writer, which is opened at construction, and closes it.
 */
package unnamed

import com.google.gson.Gson
import java.io.PrintWriter
import java.util.concurrent.atomic.AtomicBoolean

class TripLogger(tripId: String, private val fileManager: DrivingFileManager) {
    private val tripLog = TripLog()
    private var writer: PrintWriter?
    val finished = AtomicBoolean(false)
    private val gson = Gson()

    init {
        tripLog.setTripId(tripId)
        writer = fileManager.openSensorsWriter(tripId)
    }

    fun writeAndClose() {
        // Skipped while finished is true; this method itself does not set it.
        if (!finished.get()) {
            // With a null writer nothing is written.
            writer?.println(gson.toJson(tripLog))
            try {
                writer?.flush()
                writer?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    fun addCpuDetails(cpuDetails: TripLog.CpuDetails) {
        tripLog.cpuDetails.add(cpuDetails)
    }
}
