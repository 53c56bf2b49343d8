package unnamed

val hexDigits: ByteArray = "0123456789abcdef".a()

/**
 * newline is the index of '\n'; a '\r' just before it is dropped too, so CRLF lines lose both
 * bytes.
 */
fun aj.readUtf8Line(newline: Long): String {
    return when {
        newline > 0 && this.A0(newline - 1) == '\r'.code.toByte() -> {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result: String = this.M0(newline - 1L)
            this.x(2L) // Skip "\r\n".
            result
        }

        else -> {
            // Read everything until '\n', then skip the '\n'.
            val result: String = this.M0(newline)
            this.x(1L) // Skip "\n".
            result
        }
    }
}
