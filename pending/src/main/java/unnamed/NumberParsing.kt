package unnamed

// Digits are accumulated as a negative value so that the minimum value still fits.
fun String.toIntOrNullWithRadix(radix: Int): Int? {
    CharRadix.checkRadix(radix)
    val length = this.length
    if (length == 0) return null

    val start: Int
    val isNegative: Boolean
    val limit: Int
    val firstChar = this[0]
    // Both '+' and '-' sort below '0', so only a string starting with one of them (or another low
    // char) enters this branch.
    if (firstChar < '0') {
        // a leading sign needs at least one digit after it
        if (length == 1) return null
        start = 1
        when (firstChar) {
            '-' -> {
                isNegative = true
                limit = Int.MIN_VALUE
            }
            '+' -> {
                isNegative = false
                limit = -Int.MAX_VALUE
            }
            else -> return null
        }
    } else {
        start = 0
        isNegative = false
        limit = -Int.MAX_VALUE
    }

    // bound for radix 36; narrowed to the real radix the first time it is crossed
    val maxRadixBound = -Int.MAX_VALUE / 36
    var bound = maxRadixBound
    var result = 0
    for (index in start until length) {
        val digit = CharRadix.digitOf(this[index], radix)
        if (digit < 0) return null
        if (result < bound) {
            // The bound was already narrowed to this radix, so another multiply would overflow.
            if (bound != maxRadixBound) return null
            bound = limit / radix
            if (result < bound) return null
        }
        result *= radix
        // Same as result - digit < limit, without overflowing: limit is negative and digit is at
        // most 35.
        if (result < limit + digit) return null
        result -= digit
    }
    // A non-negative result is never below -Int.MAX_VALUE, so negating it always fits.
    return if (isNegative) result else -result
}

// Digits are accumulated as a negative value so that the minimum value still fits.
fun String.toLongOrNullWithRadix(radix: Int): Long? {
    CharRadix.checkRadix(radix)
    val length = this.length
    if (length == 0) return null

    val start: Int
    val isNegative: Boolean
    val limit: Long
    val firstChar = this[0]
    if (firstChar < '0') {
        // a leading sign needs at least one digit after it
        if (length == 1) return null
        start = 1
        when (firstChar) {
            '-' -> {
                isNegative = true
                limit = Long.MIN_VALUE
            }
            '+' -> {
                isNegative = false
                limit = -Long.MAX_VALUE
            }
            else -> return null
        }
    } else {
        start = 0
        isNegative = false
        limit = -Long.MAX_VALUE
    }

    // bound for radix 36; narrowed to the real radix the first time it is crossed
    val maxRadixBound = -Long.MAX_VALUE / 36
    var bound = maxRadixBound
    var result = 0L
    for (index in start until length) {
        val digit = CharRadix.digitOf(this[index], radix)
        if (digit < 0) return null
        // Same two-step bound as the Int version, with -Long.MAX_VALUE / 36 as the first bound.
        if (result < bound) {
            if (bound != maxRadixBound) return null
            bound = limit / radix
            if (result < bound) return null
        }
        result *= radix
        if (result < limit + digit) return null
        result -= digit
    }
    return if (isNegative) result else -result
}

fun String.toIntOrNullDecimal(): Int? = this.toIntOrNullWithRadix(10)
fun String.toLongOrNullDecimal(): Long? = this.toLongOrNullWithRadix(10)
