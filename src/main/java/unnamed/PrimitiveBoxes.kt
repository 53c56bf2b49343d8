/*
 * Boxes Kotlin primitives into java.lang wrapper objects.
 */
package unnamed

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
object PrimitiveBoxes {
    @JvmStatic
    fun boxBoolean(primitive: Boolean): java.lang.Boolean {
        return java.lang.Boolean.valueOf(primitive) as java.lang.Boolean
    }

    /**
     * Unlike boxBoolean's valueOf, these constructors create a new instance on every call.
     */
    @JvmStatic
    fun boxDouble(primitive: Double): java.lang.Double = java.lang.Double(primitive)

    @JvmStatic
    fun boxLong(primitive: Long): java.lang.Long = java.lang.Long(primitive)
}
