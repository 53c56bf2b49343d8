/*
 * Produces a gzip stream. init writes the header into sinkBuffer.m. Each l call folds the incoming
 * bytes into crc before handing them to a v70 over a raw Deflater. close finishes deflating,
 * appends the CRC and input-length footer, then releases the deflater and the buffer.
 */
package unnamed

import java.util.zip.CRC32
import java.util.zip.Deflater

class DeflaterGzipSink(sink: ur2) : ur2 {
    private val sinkBuffer: pa2
    private val deflater: Deflater
    private val deflaterSink: v70
    private val crc: CRC32
    private var closed = false

    override fun l(source: aj, byteCount: Long) {
        // A zero count returns early, leaving both crc and the deflater untouched.
        if (byteCount < 0) throw IllegalArgumentException("byteCount < 0: $byteCount")
        if (byteCount == 0L) return
        // The CRC is taken first so it covers exactly the bytes that are then passed on to
        // deflaterSink.
        updateCrc(source, byteCount)
        deflaterSink.l(source, byteCount)
    }

    override fun flush() {
        deflaterSink.flush()
    }

    override fun e(): a23 {
        return sinkBuffer.e()
    }

    override fun close() {
        // Repeat calls do nothing once closed has been set.
        if (closed) return
        var thrown: Throwable? = null
        try {
            // The footer must follow all compressed output, and bytesRead is only final after this
            // finishing step.
            deflaterSink.g()
            writeFooter()
        } catch (e: Throwable) {
            thrown = e
        }

        // Each cleanup step still runs after an earlier failure; only the first throwable is kept
        // and rethrown, and closed is set regardless.
        try {
            deflater.end()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        try {
            sinkBuffer.close()
        } catch (e: Throwable) {
            if (thrown == null) thrown = e
        }

        closed = true
        if (thrown != null) throw thrown
    }

    /**
     * Write the crc and length of the uncompressed stream. This is the final
     * eight bytes of the gzip stream.
     */
    private fun writeFooter() {
        sinkBuffer.c(crc.value.toInt()) // CRC of original data.
        // toInt keeps the low 32 bits, so the length is stored modulo 2^32.
        sinkBuffer.c(deflater.bytesRead.toInt()) // Length of original data.
    }

    private fun updateCrc(buffer: aj, byteCount: Long) {
        var remaining = byteCount
        var s: ul2 = buffer.m!!
        while (remaining > 0) {
            // Takes the bytes from s.b up to s.c in s.a, capped by remaining, then follows s.f; a
            // chain that ends early throws on !!.
            val segmentLength = minOf(remaining, (s.c - s.b).toLong()).toInt()
            crc.update(s.a, s.b, segmentLength)
            remaining -= segmentLength
            s = s.f!!
        }
    }

    init {
        sinkBuffer = pa2(sink)
        // The true argument gives raw deflate output without a zlib wrapper, which leaves room for
        // the gzip header and footer.
        deflater = Deflater(Deflater.DEFAULT_COMPRESSION, true)
        deflaterSink = v70(sinkBuffer, deflater)
        crc = CRC32()

        // GZIP header
        val buffer: aj = sinkBuffer.m
        buffer.z(0x1f8b) // magic
        buffer.K(0x08) // compression method
        buffer.K(0x00) // flags
        buffer.D(0x00) // modification time
        buffer.K(0x00) // extra flags
        buffer.K(0x00) // OS
    }
}
