package unnamed

/**
 * A stored location ping as the report writer reads it: its JSON text and whether that text is
 * encrypted.
 */
interface UserLocation {
    fun isEncrypted(): Boolean
    fun getValue(): String
}
