package unnamed

import java.math.BigDecimal

/**
 * One row of the distraction card: the driver, its avatar, its share as a fraction (null when not
 * shown), the overall score fraction, whether the row stands in for missing data, the formatted
 * last update and whether the avatar uses inverted colours (inactive drivers).
 */
data class DriverItem(
    val driver: DriverData,
    val avatar: DriverSnapshot,
    val percent: BigDecimal?,
    val overallScore: BigDecimal,
    val isPlaceholder: Boolean,
    val lastUpdate: String,
    val avatarInvertedColors: Boolean
)
