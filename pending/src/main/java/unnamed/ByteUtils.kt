/*
 * Turns bytes and ints into strings by indexing ck.f() with four-bit slices, reverses the byte
 * order of Int and Short values, and checks array ranges or offset/count triples before access.
 */
package unnamed

fun Byte.byteToHex(): String {
    // toInt sign-extends a negative byte, so both indexes are masked to 0..15; for 0xAB (-85) they
    // come out as 10 and 11.
    val byteAsInt: Int = this.toInt()
    val result = charArrayOf(
        ck.f()[byteAsInt shr 4 and 0x0f],
        ck.f()[byteAsInt and 0x0f]
    )
    return String(result)
}

fun Int.intToHex(): String {
    // Zero returns here, so the path below only runs when at least one nibble is nonzero.
    if (this == 0) return "0"
    val result = CharArray(8)
    result[0] = ck.f()[this shr 28 and 0xf]
    result[1] = ck.f()[this shr 24 and 0xf]
    result[2] = ck.f()[this shr 20 and 0xf]
    result[3] = ck.f()[this shr 16 and 0xf]
    result[4] = ck.f()[this shr 12 and 0xf]
    result[5] = ck.f()[this shr 8 and 0xf]
    result[6] = ck.f()[this shr 4 and 0xf]
    result[7] = ck.f()[this and 0xf]
    var start = 0
    // Skips leading '0' characters but stops before the last slot, so at least one character is
    // always returned.
    while (start < result.size - 1) {
        if (result[start] != '0') break
        start++
    }
    return String(result, start, result.size - start)
}

fun rangeEquals(
    a: ByteArray,
    aOffset: Int,
    b: ByteArray,
    bOffset: Int,
    byteCount: Int
): Boolean {
    // There are no bounds checks: out-of-range offsets throw from the array access, and a
    // byteCount of 0 or less returns true.
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) return false
    }
    return true
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // (offset or byteCount) is negative whenever either value is; subtracting from size avoids
    // overflow. With size 10 and offset 4, a byteCount of 6 passes and 7 throws.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

fun Int.reverseBytesInt(): Int {
    // ushr stops the sign bit from spreading, so 0x11223344 becomes 0x44332211.
    return (this and 0xff shl 24
            or (this and -0x1000000 ushr 24)
            or (this and 0x00ff0000 ushr 8)
            or (this and 0x0000ff00 shl 8))
}

fun Short.reverseBytesShort(): Short {
    // Masking to 0xffff drops sign extension before the swap, so 0x1234 becomes 0x3412.
    val i = this.toInt() and 0xffff
    return (i and 0xff shl 8 or (i and 0xff00 ushr 8)).toShort()
}
