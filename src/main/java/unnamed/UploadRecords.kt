package unnamed

import java.util.concurrent.ConcurrentHashMap

/** The file uploads currently running, by file name, so a new pass does not send them twice. */
object UploadRecords {
    private val records = ConcurrentHashMap<String, UploadRecord>()

    fun find(fileName: String): UploadRecord? = records[fileName]

    fun start(fileName: String) {
        records[fileName] = UploadRecord(fileName, System.currentTimeMillis())
    }

    fun finish(fileName: String) {
        records.remove(fileName)?.finish()
    }
}
