/*
 * Builds, compresses and hands off trip recording files. The open*Writer calls set the name fields
 * and create raw .txt files in temp folders, and the zip* calls read those same names to zip the
 * raw files, record an MD5 metadata entry, move the zip to ZIP_CONTENT and delete the raw files.
 * writeTripEntry compresses an in-memory string directly and encrypts TRIP_INFO entries when
 * isUseEncryption is set. openZipInput reads those files back and decrypts them into memory. Each
 * zip* call depends on the matching writer having been opened earlier on the same instance.
 */
package unnamed

import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import unnamed.Compressor.ZipSource
import unnamed.FileMover.FileMoverHelper
import unnamed.FileStorage.StorageFolder
import unnamed.PingManager.EventType as LogLevel
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.nio.charset.Charset

class DrivingFileManager(private val isUseEncryption : Boolean) {

    /**
     * Base names without extension, set by the open*Writer methods and read by the zip* methods
     * and deleteCpuFreqFile. They stay null until the matching writer is opened.
     */
    var hfFileName = null as String?
    var pingFileName = null as String?
    var cpuFreqFileName = null as String?

    private val encryptor = MasterKey.Builder(CoreContextHolder.appContext)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()

    /**
     * Maps internal prefixes to names inside the archive, with the sensors prefix checked first:
     * "DRV_SENSORS_METADATA_x.txt" becomes "sensors_metadata_x.json" and "DRV_CPU_FREQ_x.txt"
     * becomes "cpu_freq_mhz_x.csv". Any other name is returned unchanged.
     */
    fun normalizeFileName(fileName : String) : String
    {
        var result = fileName

        if (result.contains(DrivingFileType.SENSORS_METADATA.toName())) {
            result = result.replace(DrivingFileType.SENSORS_METADATA.toName(), "sensors_metadata")
                           .replace(".txt", ".json")
        }
        else if (result.contains(DrivingFileType.CPU_FREQ.toName())) {
            result = result.replace(DrivingFileType.CPU_FREQ.toName(), "cpu_freq_mhz")
                           .replace(".txt", ".csv")
        }

        return result
    }

    /**
     * Packs the CPU-frequency and sensors raw files into one archive. It needs both files to
     * exist; otherwise it logs, returns false and touches nothing.
     */
    fun zipCpuFreqAndSensors() : Boolean
    {
        var res = false
        val root = StorageFolder.TEMP_CONTENT
        val cpuFreqPath = resolveAbsolutePath(root, cpuFreqFileName + ".txt")
        val sensorsInfoPath = resolveAbsolutePath(root, sensorsFileName + ".txt")

        val cpuFreqFile = File(cpuFreqPath)
        val sensorsFile = File(sensorsInfoPath)

        if (cpuFreqFile.exists() && sensorsFile.exists())
        {
            val name = cpuFreqFile.nameWithoutExtension
            // Position of the first underscore, for example "DRV_CPU_FREQ_abc" gives 3, so the
            // archive is named "DRV_t_CPU_FREQ_abc.zip".
            val commaIndex = name.indexOf("_")

            // the first "_" becomes the "_t_" marker
            val fnWithoutTripId = name.replaceRange(commaIndex, commaIndex + 1, "_t_")
            val fileName = "$fnWithoutTripId.zip"
            val drvFilePath = resolveAbsolutePath(root, fileName)

            val res1 = zipFiles(arrayListOf(cpuFreqPath, sensorsInfoPath), drvFilePath)
            if (res1)
            {
                // The raw inputs are deleted only after a successful zip; on failure they remain
                // in TEMP_CONTENT.
                FileMoverHelper.move(root, StorageFolder.ZIP_CONTENT, fileName) //move to next storage
                PingManager.instance.logMessage(LogLevel.debug, "driving - file cr success: $fileName")

                deleteFile(root, cpuFreqFile.name)
                deleteFile(root, sensorsFile.name)
                res = true
            }
            else
            {
                PingManager.instance.logMessage(LogLevel.debug, "driving - file cr failed: zip failed: $fileName")
            }
        }
        else
        {
            PingManager.instance.logMessage(LogLevel.debug, "driving - file cr failed: file not exists: $cpuFreqFileName")
        }

        return res
    }

    /**
     * Compresses the string in memory into "<toName>_t_<tripStartTime>.zip", holding one entry
     * with the same base name and a .txt extension, then moves it to ZIP_CONTENT. For example, HF
     * with 1000 gives "DRV_HF_t_1000.zip" containing "DRV_HF_t_1000.txt". No raw file is written
     * first.
     */
    fun writeTripEntry(type: DrivingFileType, tripStartTime: Long, data : String) : Boolean {

        val nameWithoutExt = "${type.toName()}" + "_t_$tripStartTime"
        val root = StorageFolder.TEMP_CONTENT

        val unzippedFileName = "$nameWithoutExt.txt"
        val zippedFileName = "$nameWithoutExt.zip"
        val dstPath = resolveFilePath(root, zippedFileName)

        var res = false

        // Only TRIP_INFO entries are encrypted, and only when encryption was enabled at
        // construction.
        val useSecuredStorage = (type == DrivingFileType.TRIP_INFO && isUseEncryption)

        // The text is encoded with the platform default charset.
        val srcBuffer = data.toByteArray(Charset.defaultCharset())
        val commpressRes = compressToZip(srcBuffer, dstPath, unzippedFileName, useSecuredStorage)
        if (commpressRes)
        {
            val dstFile = File(dstPath)

            // Even after compressToZip reports success, a missing file still yields false.
            if (dstFile.exists()) {

                FileMover.FileMoverHelper.move(root, StorageFolder.ZIP_CONTENT, dstFile.name) //move to zip content folder
                PingManager.instance.logMessage(LogLevel.debug, "driving - file cr success: ${dstFile.name}")
                res = true
            }
            else {
                PingManager.instance.logMessage(LogLevel.debug, "driving - file cr failed: file not exists: ${dstFile.name}")
            }
        }
        else {
            PingManager.instance.logMessage(LogLevel.debug, "driving - file cr failed: zip failed: $nameWithoutExt")
        }

        return res
    }

    /**
     * Zips the raw HF file named by hfFileName into an archive of the same base name, for example
     * "DRV_HF_t_1000.txt" to "DRV_HF_t_1000.zip". The entry keeps its name because
     * normalizeFileName leaves HF names as they are.
     */
    fun zipHfFile() : Boolean
    {
        val root = StorageFolder.TEMP_CONTENT
        val hfFilePath = resolveAbsolutePath(root, hfFileName + ".txt") //raw
        val hfFile = File(hfFilePath)

        var res = false
        if (hfFile.exists())
        {
            val fileName = "${hfFile.nameWithoutExtension}.zip"
            val drvFilePath = resolveAbsolutePath(root, fileName)

            val res1 = zipFiles(arrayListOf(hfFilePath), drvFilePath)
            if (res1){
                FileMoverHelper.move(root, StorageFolder.ZIP_CONTENT, fileName) //move to next storage
                PingManager.instance.logMessage(LogLevel.debug, "driving - file cr success: $fileName")

                deleteFile(root, hfFile.name)

                res = true
            }
            else {
                PingManager.instance.logMessage(LogLevel.debug, "driving - file cr failed: zip failed: $fileName")
            }
        }
        else {
            PingManager.instance.logMessage(LogLevel.debug, "driving - file cr failed: file not exists: $hfFileName")
        }

        return res
    }

    /**
     * Follows the same flow as zipHfFile, but reads from TEMP_PING; the archive still moves to
     * ZIP_CONTENT.
     */
    fun zipPingFile() : Boolean
    {
        val root = StorageFolder.TEMP_PING
        val pingFilePath = resolveAbsolutePath(root, pingFileName + ".txt") //raw
        val pingFile = File(pingFilePath)

        var res = false
        if (pingFile.exists())
        {
            val fileName = "${pingFile.nameWithoutExtension}.zip"
            val pingZipName = resolveAbsolutePath(root, fileName)

            val res1 = zipFiles(arrayListOf(pingFilePath), pingZipName)
            if (res1){
                FileMoverHelper.move(root, StorageFolder.ZIP_CONTENT, fileName) //move to next storage
                PingManager.instance.logMessage(LogLevel.debug,"driving - file cr success: $fileName")

                deleteFile(root, pingFile.name)

                res = true
            }
            else {
                PingManager.instance.logMessage(LogLevel.debug, "driving - file cr failed: zip failed: $fileName")
            }
        }
        else {
            PingManager.instance.logMessage(LogLevel.debug, "driving - file cr failed: file not exists: $pingFileName")
        }

        return res
    }

    /**
     * Stores the digest from Md5.md5Base64Trimmed under fileName in FileMetaStore. It returns
     * false for a null stream or a null digest, and does not close the stream.
     */
    fun saveMetadata(fileName: String, ins : InputStream?) : Boolean
    {
        var res = false

        if (ins != null) {
            val md5 = Md5.md5Base64Trimmed(ins)

            if (md5 != null) {
                val metadata = FileMetadata(fileName, md5)
                FileMetaStore.Instance.insertItem(metadata)
                res = true
            }
            else{
                PingManager.instance.logMessage(LogLevel.debug, "failed gen metadata : $fileName")
            }
        }

        return res
    }

    //Open Write API
    var sensorsFileName = null  as String?
    fun openCpuFreqWriter(tripId: String) : PrintWriter
    {
        // FileOutputStream without the append flag truncates an existing file, so reopening for
        // the same tripId starts it over. The caller owns and must close the writer.
        cpuFreqFileName = "${DrivingFileType.CPU_FREQ.toName()}_$tripId"
        return PrintWriter(FileOutputStream(
            resolveAbsolutePath(StorageFolder.TEMP_CONTENT, "$cpuFreqFileName.txt")))
    }

    fun openSensorsWriter(tripId: String) : PrintWriter
    {
        // Also truncates on reopen; this name is later read by zipCpuFreqAndSensors.
        sensorsFileName = "${DrivingFileType.SENSORS_METADATA.toName()}_$tripId"
        return PrintWriter(FileOutputStream(resolveAbsolutePath(
            StorageFolder.TEMP_CONTENT, "$sensorsFileName.txt")))
    }

    fun openHfWriter(tripStartTime: Long) : FileWriter
    {
        // The true flag appends, so reopening for the same tripStartTime continues the existing
        // file rather than truncating it.
        hfFileName = "${DrivingFileType.HF.toName()}_t_$tripStartTime"
        return FileWriter(resolveAbsolutePath(StorageFolder.TEMP_CONTENT, "$hfFileName.txt"), true)
    }

    fun openPingWriter(tripStartTime: Long) : FileWriter
    {
        // Written to TEMP_PING rather than TEMP_CONTENT, which is why zipPingFile uses a different
        // root.
        pingFileName = "${DrivingFileType.PING.toName()}_t_$tripStartTime"
        return FileWriter(resolveAbsolutePath(StorageFolder.TEMP_PING, "$pingFileName.txt"), true)
    }

    //Open Read API
    fun openZipInput(fileName: String?) : InputStream? {
        // Stays null for a null name, a name without ".zip", or a file missing from ZIP_CONTENT.
        var stream = null as FileInputStream?

        if (fileName != null) {
            if (fileName.contains(".zip")) {

                val filePath = resolveFilePath(StorageFolder.ZIP_CONTENT, fileName)
                val file = File(filePath)
                if (file.exists()) {

                    // Matches the bare enum name "TRIP_INFO", which is also contained in
                    // "DRV_TRIP_INFO" names.
                    if (fileName.contains(DrivingFileType.TRIP_INFO.name) && isUseEncryption) {

                        val encFile = EncryptedFile.Builder(CoreContextHolder.appContext,
                                            file, encryptor, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build()

                        val bufStream = BufferedInputStream(encFile.openFileInput())

                        //load buffer
                        val baos = ByteArrayOutputStream()
                        // The whole decrypted content is copied into memory, so the encrypted file
                        // is closed before return and the caller gets a plain byte stream.
                        bufStream.use {
                            var b = bufStream.read()
                            while (b != -1) {
                                baos.write(b)
                                b = bufStream.read()
                            }
                        }
                        baos.flush()

                        return ByteArrayInputStream(baos.toByteArray())
                    }
                    else {
                        // Plain archives come back as an open FileInputStream that the caller must
                        // close.
                        stream = FileInputStream(file)
                    }
                }
            }
        }

        return stream
    }

    /**
     * Builds a one-entry zip in memory, records its metadata, replaces any existing destination
     * and writes it, encrypted when secured is set. It returns false only on IOException, and the
     * metadata result does not affect it.
     */
    fun compressToZip(sourceData: ByteArray, dstPath: String, entryName:String, secured:Boolean) : Boolean {

        var res = false

        val dstFile = File(dstPath)
        try {
            val zipBuff = Compressor.compress(sourceData, entryName)

            // The digest is taken over the unencrypted zip bytes, so for secured files it
            // describes the content rather than the bytes on disk.
            saveMetadata(dstFile.name, ByteArrayInputStream(zipBuff))

            // EncryptedFile.openFileOutput refuses to write over an existing file, so any old copy
            // is removed first.
            if (dstFile.exists())
                dstFile.delete()

            if (secured) {

                val encFile = EncryptedFile.Builder(CoreContextHolder.appContext, dstFile,
                                                    encryptor, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build()

                encFile.openFileOutput().use { bufStream ->
                    bufStream.write(zipBuff)
                    bufStream.flush()
                }
            }
            else {
                FileOutputStream(dstFile).use { outStream ->
                    outStream.write(zipBuff)
                    outStream.flush()
                }
            }

            res = true
        } catch (e: IOException) {

            PingManager.instance.logMessage(LogLevel.debug,"compression failed: ${e.message}")
            e.printStackTrace()
        }

        return res
    }

    /**
     * Only listed paths that exist are added, with entry names from normalizeFileName. If none
     * exist, no archive is created and the result is false. It returns true only when both
     * compression and saving the metadata succeed, and any exception is logged and gives false.
     */
    fun zipFiles(srcPaths: ArrayList<String>, dstPath: String): Boolean {

        val zipSources = ArrayList<ZipSource>()

        var res = false
        try {
            for (path in srcPaths) {

                val file = File(path)
                if (file.exists()) {

                    val entryName = normalizeFileName(file.name)
                    zipSources.add(ZipSource(file, entryName))
                }
            }

            if (zipSources.isNotEmpty()) {

                val dstFile = File(dstPath)
                if (dstFile.exists())
                    dstFile.delete()

                val fos = FileOutputStream(dstPath)
                val compressionResult = Compressor.compress(zipSources, fos)

                if (compressionResult) {

                    // Reopens the finished archive so its metadata digest is computed from the
                    // bytes on disk.
                    val zipInputStream = FileInputStream(dstPath)
                    res = saveMetadata(dstFile.name, zipInputStream)

                    try {
                        zipInputStream.close()
                    }
                    catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                else {
                    PingManager.instance.logMessage(LogLevel.debug, "zip failed for : $srcPaths")
                }
            }

        } //try end
        catch (e: Exception) {
            PingManager.instance.logMessage(LogLevel.debug, "zip (file to file) exception: ${e.message}")
            e.printStackTrace()
        }

        return res
    }

    /**
     * Delegates to the same fileSystemManager call as resolveAbsolutePath.
     */
    fun resolveFilePath(folderType: StorageFolder, fileName : String) : String {
        return CoreContextHolder.fileSystemManager.resolveFilePath(folderType, fileName)
    }

    fun deleteFolder(folderType: StorageFolder) {
        CoreContextHolder.fileSystemManager.deleteFolder(folderType)
    }

    /**
     * Removes the whole TEMP_CONTENT folder, including raw files that have not been zipped yet.
     */
    fun clearTempContent() {
        deleteFolder(StorageFolder.TEMP_CONTENT)
    }

    fun deleteFile(folderType: StorageFolder, fileName : String):Boolean {
        return CoreContextHolder.fileSystemManager.deleteFile(folderType, fileName)
    }

    fun deleteCpuFreqFile() {
        // Relies on cpuFreqFileName having been set by openCpuFreqWriter.
        deleteFile(StorageFolder.TEMP_CONTENT, "$cpuFreqFileName.txt")
    }

    fun resolveAbsolutePath(type: StorageFolder, fileName: String) : String {
        return CoreContextHolder.fileSystemManager.resolveFilePath(type, fileName)
    }

    class UnknownFileTypeException: Throwable()

    class DrivingFileTypeHelper {

        fun isDrivingFile(file: File) : Boolean {

            // Every DrivingFileType.toName() result starts with "DRV_", so any name built from
            // those types matches.
            return file.name.contains("DRV_")
        }

       @Throws(UnknownFileTypeException::class)
       fun parseFileType(filename: String) : DrivingFileType {

           // Returns the first value, in declaration order, whose name is a substring, so
           // "DRV_t_CPU_FREQ_x.zip" yields CPU_FREQ. It throws UnknownFileTypeException when
           // nothing matches.
           for (value in DrivingFileType.values()) {
             if (filename.contains(value.name))
                 return value
           }

           throw UnknownFileTypeException()
       }
    }

    enum class DrivingFileType {
        TRIP_INFO, PING, HF, CRASH, DRV_PASS, RESEARCH, APPS_INFO, CPU_FREQ, SENSORS_METADATA;

        fun toName(): String {
            // For example, CPU_FREQ becomes "DRV_CPU_FREQ".
            return "DRV_$this";
        }
    }

    companion object {
        /**
         * One shared helper instance; the helper keeps no state.
         */
        val fileTypeHelper = DrivingFileTypeHelper()
    }
}
