package unnamed

import unnamed.FileStorage.StorageFolder
import java.io.File

/** Moves finished files between the SDK's folders (FileStorage). */
class FileMover {
    object FileMoverHelper {
        /**
         * Moves the named file from one folder to the other, replacing a file of that name there;
         * false when the file is missing or could not be moved.
         */
        @JvmStatic
        fun move(from: StorageFolder, to: StorageFolder, fileName: String): Boolean {
            val storage = ServiceLocator3.fileSystemManager
            val source = File(storage.resolveFilePath(from, fileName))
            if (!source.isFile) return false
            val target = File(storage.resolveFilePath(to, fileName))
            if (target.exists()) target.delete()
            if (source.renameTo(target)) return true
            return try {
                source.copyTo(target, overwrite = true)
                source.delete()
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
