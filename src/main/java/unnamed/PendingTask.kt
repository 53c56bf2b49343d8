package unnamed

/**
 * POJO mapping for compliance tasks.
 */
class PendingTask(
    val type: CriticalPropertyType,
    val priority: Int,
    val blocking: Boolean,
    var misconfigured: Boolean,
    var replied: Boolean
)
