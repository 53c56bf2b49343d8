package unnamed

import java.math.BigDecimal

/**
 * What the home discount card shows: the popup explanation, the description line and the
 * driver's discount percent.
 */
data class DiscountInfo(
    val explanation: String?,
    val description: String?,
    val savings: BigDecimal
)
