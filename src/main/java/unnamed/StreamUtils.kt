/*
 * Opens, searches and reads Android assets and local files as streams or text. The open methods
 * choose a decoder from the path suffix: ".zip" gives access to the archive, ".gz" gives a
 * decompressing buffered stream, and any other suffix gives the raw stream. Failures are printed
 * and turned into null. The read methods build on these openers or on AssetManager directly, and
 * they differ in how they rejoin lines. The remaining helpers search assets, trim paths, locate
 * the files directory and rename files.
 */
package unnamed

import android.content.Context
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import org.xml.sax.InputSource

class StreamUtils {
    companion object StreamHelper {
        fun openAssetStream(
            context: Context,
            assetsPath: String,
        ): InputStream? {
            // If wrapping fails after the asset has opened, the raw asset stream is still
            // returned, because the variable already holds it.
            var inputStream: InputStream? = null

            try {
                inputStream = context.assets.open(assetsPath)

                when {
                    // A ZipInputStream reads nothing until getNextEntry positions it, so callers
                    // must advance it to an entry themselves.
                    assetsPath.endsWith(".zip") -> inputStream = ZipInputStream(inputStream)
                    assetsPath.endsWith(".gz") -> {
                        // The InputSource only carries the GZIP stream, and its byteStream is that
                        // same stream, which is then buffered.
                        val source = InputSource(GZIPInputStream(inputStream))
                        inputStream = BufferedInputStream(source.byteStream)
                    }
                }
            } catch (exc: Exception) {
                exc.printStackTrace()
            }
            return inputStream
        }

        fun openFileStream(filePath: String): InputStream? {
            var inputStream: InputStream?

            val file = java.io.File(filePath)
            try {
                when {
                    file.absolutePath.endsWith(".zip") -> {
                        val zipFile = ZipFile(filePath)
                        val iterator = zipFile.entries()
                        // Only the first entry is exposed, while an archive with no entries is
                        // closed and gives null.
                        if (iterator.hasMoreElements()) {
                            val entry = iterator.nextElement()
                            // Closing the entry's stream also closes the archive.
                            inputStream = object : FilterInputStream(zipFile.getInputStream(entry)) {
                                override fun close() = try { super.close() } finally { zipFile.close() }
                            }
                        } else {
                            zipFile.close()
                            inputStream = null
                        }
                    }
                    file.absolutePath.endsWith(".gz") -> {
                        val source = InputSource(GZIPInputStream(FileInputStream(filePath)))
                        inputStream = BufferedInputStream(source.byteStream)
                    }
                    else -> {
                        inputStream = FileInputStream(filePath)
                    }
                }
            } catch (exc: Exception) {
                exc.printStackTrace()
                // Any failure, such as a missing file or a corrupt archive, yields null instead of
                // throwing.
                inputStream = null
            }
            return inputStream
        }

        @Throws(IOException::class)
        fun findAssetFile(
            context: Context,
            rootFolder: String,
            searchFileName: String,
        ): String? {
            var filePath: String?

            val array = context.assets.list(rootFolder)

            if (array == null || array.isEmpty()) {
                filePath = null
            } else {
                filePath = null
                // Searches depth-first. Each listing is scanned in order, and a matching name
                // returns at once. Otherwise, non-empty subfolders are searched recursively and
                // the first hit wins. For example, root "" holding "data", where "data" holds
                // "x.json", gives "data/x.json".
                for (item in array) {
                    // An empty root gets no separator, so top-level results carry no leading
                    // separator.
                    val folder = if (rootFolder != "") rootFolder + File.separator else ""
                    when {
                        item == searchFileName -> {
                            filePath = folder + item
                            break
                        }
                        // Names ending with "." are never descended into.
                        !item.endsWith(".") -> {
                            val childFile = folder + item
                            // only descend into non-empty asset folders
                            val children = context.assets.list(childFile)
                            if (children != null && children.isNotEmpty()) {
                                filePath = findAssetFile(context, childFile, searchFileName)

                                if (filePath != null) {
                                    break
                                }
                            }
                        }
                    }
                }
            }

            return filePath
        }

        fun baseName(filePath: String): String {
            // The cut is at the first '/', not the last, so "a/b/c.txt" becomes "b/c.txt". A path
            // without '/' is returned unchanged.
            val separated = filePath.indexOf('/')
            return if (separated != -1) {
                filePath.substring(separated + 1)
            } else {
                filePath
            }
        }

        fun getFilesDirPath(context: Context): String? {
            var path: String? = null

            val dir = context.filesDir

            if (dir != null) {
                // Returns the path only when the directory already exists or mkdirs succeeds, and
                // otherwise returns null.
                if (dir.exists()) {
                    path = dir.absolutePath
                } else if (dir.mkdirs()) {
                    path = dir.absolutePath
                }
            }

            return path
        }

        fun readAssetBytes(
            context: Context,
            filePath: String?,
        ): ByteArray? {
            if (filePath == null) return null

            // The asset stream is closed by use, and any failure, including a missing asset, gives
            // null.
            return try {
                context.assets.open(filePath).use {
                    it.readBytes()
                }
            } catch (e: Exception) {
                null
            }
        }

        fun readAssetString(
            context: Context,
            filePath: String?,
        ): String? {
            if (filePath == null) return null

            var stream: InputStream? = null
            return try {
                stream = context.assets.open(filePath)
                // Lines are joined with no separator, so an asset containing "a\nb" reads as "ab".
                stream.bufferedReader().readLines().joinToString("")
            } catch (e: Exception) {
                null
            } finally {
                try {
                    stream?.close()
                } catch (e: IOException) {
                }
            }
        }

        fun renameFile(
            file: File,
            newFile: File,
        ): Boolean {
            // A missing source returns false without an attempt, and otherwise the result is
            // whatever renameTo reports.
            return if (file.exists()) file.renameTo(newFile) else false
        }

        fun readAssetWithLineBreaks(context: Context, path: String): String? {
            var result: String? = null
            try {
                // Goes through openAssetStream, so ".gz" assets are decompressed, and a failed
                // open returns null.
                val inputStream = openAssetStream(context, path) ?: return null
                inputStream.use {
                    val reader = BufferedReader(InputStreamReader(it))
                    val builder = StringBuilder()
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        // Every line, including the last, ends with '\n'.
                        builder.append(line).append('\n')
                    }
                    result = builder.toString()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return result
        }

        @Throws(IOException::class)
        fun readFileText(filePath: String): String {
            val builder = StringBuilder()

            // Lines are joined by '\n' with no trailing one, so "a\nb\n" reads as "a\nb" and an
            // empty file gives "". IOExceptions propagate to the caller.
            with(BufferedReader(FileReader(filePath))) {
                builder.append(readLine() ?: "")

                var line: String? = readLine()
                while (line != null) {
                    builder.append('\n')
                    builder.append(line)

                    line = readLine()
                }

                close()
            }

            return builder.toString()
        }

        fun readStreamText(inputStream: InputStream?): String? {
            if (inputStream == null) {
                return null
            }

            return try {
                // Each line gets a trailing '\n', unlike readFileText. A non-null stream passed in
                // is closed in the finally block, even when reading fails.
                BufferedReader(InputStreamReader(inputStream)).readLines()
                    .joinToString("") { line -> "$line\n" }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                try {
                    inputStream.close()
                } catch (e: Exception) {
                }
            }
        }
    }
}
