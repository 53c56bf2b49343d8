/*
 * Reads bytes into a DataBuffer under an IoTimeout, and can be closed.
 */
package unnamed

import java.io.Closeable
import java.io.IOException

interface StreamSource : Closeable {
    val timeout: IoTimeout

    fun read(sink: DataBuffer, byteCount: Long): Long

    @Throws(IOException::class)
    override fun close()
}
