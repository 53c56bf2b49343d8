package unnamed

import android.content.Context
import java.io.File
import java.io.FilenameFilter

/**
 * The SDK's private folders under the app's files dir: temporary trip content, temporary ping
 * logs and finished zips waiting for upload.
 */
class FileStorage(context: Context) {
    private val root: File = File(context.applicationContext.filesDir, "sdk_files")

    enum class StorageFolder(val dirName: String) {
        TEMP_CONTENT("temp_content"),
        TEMP_PING("temp_ping"),
        ZIP_CONTENT("zip_content"),
    }

    private fun folder(folder: StorageFolder): File = File(root, folder.dirName)

    private fun file(folder: StorageFolder, fileName: String): File = File(folder(folder), fileName)

    /** Creates the folder if it is missing. */
    fun prepareFolder(folder: StorageFolder): File = folder(folder).also { it.mkdirs() }

    /** The absolute path of a file in the folder; the folder is created so the file can be written. */
    fun resolveFilePath(folder: StorageFolder, fileName: String): String =
        File(prepareFolder(folder), fileName).absolutePath

    fun resolvePath(folder: StorageFolder, fileName: String): String = resolveFilePath(folder, fileName)

    fun getPath(folder: StorageFolder, fileName: String): String = resolveFilePath(folder, fileName)

    /** The absolute path of a finished file waiting for upload. */
    fun getAbsolutePath(fileName: String): String = resolveFilePath(StorageFolder.ZIP_CONTENT, fileName)

    /** Whether the file exists; with requireContent, only a non-empty file counts. */
    fun exists(folder: StorageFolder, fileName: String, requireContent: Boolean): Boolean {
        val f = file(folder, fileName)
        return f.isFile && (!requireContent || f.length() > 0)
    }

    /** The file's size in bytes, 0 when it does not exist. */
    fun getFileSize(folder: StorageFolder, fileName: String): Long = file(folder, fileName).length()

    fun getSize(folder: StorageFolder, fileName: String): Long = getFileSize(folder, fileName)

    /** The names of the files in the folder that the filter accepts (all when it is null). */
    fun listFiles(folder: StorageFolder, filter: FilenameFilter?): Array<String> =
        folder(folder).list(filter) ?: emptyArray()

    fun delete(folder: StorageFolder, fileName: String): Boolean = deleteFile(folder, fileName)

    /** Deletes the file; true when it is gone afterwards. */
    fun deleteFile(folder: StorageFolder, fileName: String): Boolean {
        val f = file(folder, fileName)
        return !f.exists() || f.delete()
    }

    fun deleteFolder(folder: StorageFolder) {
        folder(folder).deleteRecursively()
    }

    /** Makes sure every SDK folder exists again, e.g. after the app's files were cleared. */
    fun refresh() {
        StorageFolder.values().forEach { prepareFolder(it) }
    }

    fun clearAll() {
        root.deleteRecursively()
    }
}
