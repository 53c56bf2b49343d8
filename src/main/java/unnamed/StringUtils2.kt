package unnamed

/**
 * Small string helpers used by the fence store.
 */
object StringUtils2 {

    /**
     * Splits [text] at any of [separators]. With [keepEmpty] false empty tokens are dropped; a
     * positive [limit] caps the number of tokens.
     */
    @JvmStatic
    fun split(text: String, separators: Array<String>, keepEmpty: Boolean, limit: Int): List<String> {
        val tokens = text.split(*separators, limit = if (limit > 0) limit else 0)
        return if (keepEmpty) tokens else tokens.filter { it.isNotEmpty() }
    }

    /** True when [id] starts with [tag]. */
    @JvmStatic
    fun matchesTag(id: String, tag: String, ignoreCase: Boolean): Boolean = id.startsWith(tag, ignoreCase)
}
