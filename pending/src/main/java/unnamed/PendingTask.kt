package unnamed

/**
 * POJO mapping for compliance tasks.
 */
internal class PendingTask(
    val type: ComplianceRuleType,
    val priority: Int,
    val blocking: Boolean,
    var misconfigured: Boolean,
    var replied: Boolean
)
