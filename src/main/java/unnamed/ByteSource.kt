/*
 * Declares a blocking reader that is both an okio Source and an NIO ReadableByteChannel, so one
 * object can be read as fixed-width numbers, strings, lines or raw byte arrays, peeked, skipped or
 * exposed as an InputStream.
 */
package unnamed

import okio.Buffer
import okio.ByteString
import okio.Source

import java.io.EOFException
import java.io.InputStream
import java.nio.channels.ReadableByteChannel

interface ByteSource :Source, ReadableByteChannel {

    @Throws(EOFException::class)
    fun skip(byteCount : Long);

    fun buffer() : Buffer;

    @Throws(EOFException::class)
    fun readShort() : Short;

    fun inputStream() : InputStream;

    @Throws(EOFException::class)
    fun readByte() : Byte;

    @Throws(EOFException::class)
    fun readInt() : Int;

    /**
     * remainingBytes is declared with EOFException like the read methods, so callers must handle
     * end of stream even when they only ask for a count.
     */
    @Throws(EOFException::class)
    fun remainingBytes() : Long

    @Throws(EOFException::class)
    fun readString(limit : Long) : String;

    @Throws(EOFException::class)
    fun readUtf8Line(): String?;

    @Throws(EOFException::class)
    fun readLong() : Long;

    fun request(byteCount : Long)

    fun exhausted() : Boolean;

    @Throws(EOFException::class)
    fun peek(byteCount : Long) : ByteString

    @Throws(EOFException::class)
    fun readByteArray(byteCount : Long) : ByteArray;
}
