package unnamed

/**
 * Turns a list of items into the JSON kept locally and back, and parses a server body into items.
 */
interface DataSource<T> {
    fun toJson(data: List<T>): String

    fun parseBody(body: String): List<T>?

    /** The item type, which names the storage key (StorageKeys). */
    fun getDataType(): Class<T>
}
