/*
 * Holds one driver's display data, with state being one of three DriverState values.
 */
package unnamed

data class DiscountPreviewUiModel(
        val driverName: String?,
        val guid: String,
        val state: DriverState,
        val avatar: DriverSnapshot
) {
    enum class DriverState {
        INACTIVE, ACTIVE, QUALIFIED
    }
}
