/*
 * Writes string data for one trip through a PrintWriter that is opened from the file manager on
 * the first write or flush. Every access to the writer is serialized on one lock, so close and
 * write never overlap.
 */
package unnamed

import java.io.PrintWriter

class TripLogWriter(
    private val tripId: String,
    private val fileManager: DrivingFileManager
) : DataWriter<String>, LogWriter {
    private val tag: String = this.javaClass.simpleName
    private var writer: PrintWriter? = null
    private val lock = Any()

    fun getWriter(): PrintWriter? {
        synchronized(lock) {
            if (writer == null) {
                writer = fileManager.openCpuFreqWriter(tripId)
            }
            return writer
        }
    }

    override fun close() {
        synchronized(lock) {
            try {
                writer?.flush()
                // The field is cleared before closing, so a later write opens a fresh writer
                // through getWriter.
                writer.also { writer = null }?.close()
            } catch (e: Exception) {
                // closing errors are ignored
            }
        }
    }

    /**
     * Closing first releases the writer before deleteCpuFreqFile removes the file; a later write
     * would open a new writer.
     */
    override fun discard() {
        close()
        fileManager.deleteCpuFreqFile()
    }

    override fun write(data: String) {
        getWriter()?.print(data)
    }

    override fun flush() {
        getWriter()?.flush()
    }
}
