package unnamed

/**
 * List helpers for building API paths.
 */
object ListUtils {

    /** One path element as the item-id list ApiPathBuilder.buildPaths takes. */
    @JvmStatic
    fun toPathSegment(segment: String): List<String> = listOf(segment)
}
