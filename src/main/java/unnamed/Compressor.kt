package unnamed

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Builds the zip files the SDK uploads. */
object Compressor {

    /** A file to put in a zip under entryName. */
    class ZipSource(val file: File, val entryName: String)

    /** A zip holding data as its single entry. */
    @JvmStatic
    @Throws(IOException::class)
    fun compress(data: ByteArray, entryName: String): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry(entryName))
            zip.write(data)
            zip.closeEntry()
        }
        return bytes.toByteArray()
    }

    /** Writes the sources as one zip to out (closed afterwards); false when any read or write failed. */
    @JvmStatic
    fun compress(sources: List<ZipSource>, out: OutputStream): Boolean {
        return try {
            ZipOutputStream(out).use { zip ->
                for (source in sources) {
                    zip.putNextEntry(ZipEntry(source.entryName))
                    FileInputStream(source.file).use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
