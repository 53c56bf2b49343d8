/*
 * Declares a byte sink that is also a java.nio WritableByteChannel: buffer() exposes a DataBuffer,
 * the write overloads declared here return the sink itself so calls can be chained, and writeAll,
 * emit and flush complete it.
 */
package unnamed

import java.nio.channels.WritableByteChannel

interface BufferSink : DataSink, WritableByteChannel {
    fun buffer(): DataBuffer
    fun writeAll(source: StreamSource): Long
    fun write(byteString: ByteData): BufferSink
    fun write(source: ByteArray): BufferSink
    fun write(source: ByteArray, offset: Int, byteCount: Int): BufferSink
    fun writeUtf8(string: String): BufferSink
    fun writeByte(b: Int): BufferSink
    fun writeShort(s: Int): BufferSink
    fun writeInt(i: Int): BufferSink
    fun writeLong(v: Long): BufferSink
    fun writeDecimalLong(v: Long): BufferSink
    fun emit(): BufferSink
    override fun flush()
}
