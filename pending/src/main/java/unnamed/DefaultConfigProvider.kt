package unnamed

/**
 * Single shared kz whose g() returns md0.m.
 */
object DefaultConfigProvider : kz {
    override fun g(): dz = md0.m
}
