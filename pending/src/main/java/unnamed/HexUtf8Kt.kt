/*
 * Validates UTF-8 bytes and measures how many UTF-16 chars a prefix of them decodes to, and
 * converts hex digits to values. validUtf8Length walks the array one code point at a time,
 * decoding 1 to 4 byte sequences, and returns -1 for malformed, overlong, surrogate, out-of-range,
 * control or U+FFFD code points met before the requested count. utf8Length delegates to it, and
 * hexCharToInt delegates to hexDigitValue. HEX_DIGITS maps a nibble to its lowercase digit, and
 * commonWrite forwards a byte range from a ByteSequence to a WriteBuffer.
 */
package unnamed

/**
 * Indexed by a value 0..15 to get its lowercase hex character, e.g. HEX_DIGITS[11] is 'b'.
 */
val HEX_DIGITS: CharArray = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

/**
 * Returns the UTF-16 length of the first codePoints code points, the full length if the array
 * holds fewer, or -1 on a bad sequence or disallowed code point met before that count. Example:
 * bytes 61 0A C3 A9 with codePoints 2 give 2, with codePoints 5 give 3; a leading 07 gives -1.
 */
fun validUtf8Length(bytes: ByteArray, codePoints: Int): Int {
    val size = bytes.size

    var i = 0
    var byteCount = 0
    var charCount = 0

    while (i < size) {
        val b0 = bytes[i].toInt()

        if (b0 >= 0) {
            // Reaching the count ends the scan before the next code point is checked, so bytes
            // beyond it are never validated.
            if (charCount == codePoints) return byteCount

            // Allows \n and \r but rejects the other C0 controls, DEL and the C1 controls, plus
            // U+FFFD.
            if (b0 != 0xa && b0 != 0xd && (b0 in 0x0..0x1f || b0 in 0x7f..0x9f) || b0 == 0xfffd) return -1
            // Counts UTF-16 units: 1 below U+10000, 2 for supplementary code points.
            byteCount += if (b0 < 0x10000) 1 else 2
            i++
            charCount++

            while (i < size && bytes[i] >= 0) {
                // Fast path through a run of ASCII bytes with the same checks.
                val cp = bytes[i++].toInt()

                if (charCount == codePoints) return byteCount
                if (cp != 0xa && cp != 0xd && (cp in 0x0..0x1f || cp in 0x7f..0x9f) || cp == 0xfffd) return -1

                byteCount += if (cp < 0x10000) 1 else 2
                charCount++
            }
        } else {
            // A signed lead byte in 0xC0..0xDF starts a two-byte sequence.
            if (b0 shr 5 == -2) {
                if (size <= i + 1) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }

                val b1 = bytes[i + 1].toInt()

                if (b1 and 0xc0 != 0x80) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }

                // The xor constant cancels the sign-extended lead bits and the 10 continuation
                // marker; C3 A9 gives 0xE9.
                val cp = b1 xor 0xf80 xor (b0 shl 6)
                // Overlong encoding of an ASCII value.
                if (cp < 0x80) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }
                if (charCount == codePoints) return byteCount
                if (cp != 0xa && cp != 0xd && (cp in 0x0..0x1f || cp in 0x7f..0x9f) || cp == 0xfffd) return -1

                byteCount += if (cp < 0x10000) 1 else 2
                charCount++
                i += 2
            } else if (b0 shr 4 == -2) {
                // Three-byte form (lead 0xE0..0xEF) needs two more bytes in the array.
                if (size <= i + 2) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }

                val b1 = bytes[i + 1].toInt()

                if (b1 and 0xc0 != 0x80) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }

                val b2 = bytes[i + 2].toInt()
                if (b2 and 0xc0 != 0x80) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }

                val cp = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)

                if (cp < 0x800) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }
                // UTF-16 surrogate code points are not valid UTF-8 content.
                if (cp in 0xd800..0xdfff) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }
                if (charCount == codePoints) return byteCount
                if (cp != 0xa && cp != 0xd && (cp in 0x0..0x1f || cp in 0x7f..0x9f) || cp == 0xfffd) return -1

                byteCount += if (cp < 0x10000) 1 else 2
                charCount++
                i += 3
            } else if (b0 shr 3 == -2) {
                // Four-byte form (lead 0xF0..0xF7); the result must lie in U+10000..U+10FFFF.
                if (size <= i + 3) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }

                val b1 = bytes[i + 1].toInt()

                if (b1 and 0xc0 != 0x80) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }

                val b2 = bytes[i + 2].toInt()
                if (b2 and 0xc0 != 0x80) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }

                val b3 = bytes[i + 3].toInt()
                if (b3 and 0xc0 != 0x80) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }

                val cp = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)

                if (cp > 0x10ffff) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }
                if (cp in 0xd800..0xdfff) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }
                if (cp < 0x10000) {
                    if (charCount == codePoints) return byteCount
                    return -1
                }
                if (charCount == codePoints) return byteCount
                if (cp != 0xa && cp != 0xd && (cp in 0x0..0x1f || cp in 0x7f..0x9f) || cp == 0xfffd) return -1

                byteCount += if (cp < 0x10000) 1 else 2
                charCount++
                i += 4
            } else {
                // A stray continuation byte or a lead of 0xF8 and above.
                if (charCount == codePoints) return byteCount
                return -1
            }
        }
    }

    // Array exhausted before the limit: the UTF-16 length of the whole input.
    return byteCount
}

fun utf8Length(bytes: ByteArray, codePoints: Int): Int {
    return validUtf8Length(bytes, codePoints)
}

fun hexCharToInt(c: Char): Int {
    return hexDigitValue(c)
}

/**
 * Passes the array from data() with offset and byteCount to sink.write.
 */
fun ByteSequence.commonWrite(sink: WriteBuffer, offset: Int, byteCount: Int) {
    sink.write(data(), offset, byteCount)
}

/**
 * Accepts upper or lower case, so 'C' gives 12; anything else throws IllegalArgumentException.
 */
fun hexDigitValue(c: Char): Int {
    return if (c in '0'..'9') {
        c - '0'
    } else if (c in 'a'..'f') {
        c - 'a' + 10
    } else if (c in 'A'..'F') {
        c - 'A' + 10
    } else {
        throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}
