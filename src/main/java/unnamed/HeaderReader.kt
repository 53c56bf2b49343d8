/*
 * Reads header lines until it reaches an empty line. Each line's length is subtracted from one 256
 * KiB budget, and the remaining budget is passed to readString as its limit.
 */
package unnamed

import okhttp3.Headers

import java.io.EOFException

/** Reads header lines from a [ByteSource] until an empty line. */
class HeaderReader(val source: ByteSource) {
    private var headerLimit = HEADER_LIMIT

    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val result = Headers.Builder()
        while (true) {
            val line = readLine()
            // The first empty line ends the header block and is not added to the headers.
            if (line.isEmpty()) break
            result.add(line)
        }
        return result.build()
    }

    @Throws(EOFException::class)
    fun readLine(): String {
        val line = source.readString(headerLimit)
        // The budget is never reset, so it is shared across all readLine calls on this instance.
        headerLimit -= line.length.toLong()
        return line
    }

    companion object {
        val HEADER_LIMIT = (256 * 1024).toLong()
    }
}
