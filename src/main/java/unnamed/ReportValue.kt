package unnamed

/**
 * A stored ping record as the report writer reads it: its text and whether that text is
 * encrypted.
 */
interface ReportValue {
    fun isEncrypted(): Boolean
    fun getValue(): String
}
