package unnamed

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * The enrollment's renewal discount (enrollments/{e}/discounts): its state (-1 none, 0 qualifying,
 * 1 stabilized, 2 renewal), the texts shown with it, each driver's discount in percent, whether
 * enough trips were driven, and the trip counts per app package.
 */
data class DiscountItem(
    @SerializedName("state")
    val state: Int = -1,

    @SerializedName("popup_explainer_text")
    val discountPopUpExplainerText: String = "",

    @SerializedName("description")
    val description: String = "",

    @SerializedName("has_enough_trips")
    val hasEnoughTrips: Boolean = false,

    @SerializedName("drivers")
    val drivers: List<DriverDiscount> = emptyList(),

    @SerializedName("package_counts")
    val packageCounts: Map<String, Int> = emptyMap(),
) {
    data class DriverDiscount(
        @SerializedName("driver_guid") val driverGuid: String = "",
        @SerializedName("discount") val discount: BigDecimal = BigDecimal.ZERO,
    )

    /** The driver's discount, zero for a driver the item does not list. */
    fun getDiscountByGUID(guid: String?): BigDecimal =
        drivers.firstOrNull { it.driverGuid == guid }?.discount ?: BigDecimal.ZERO

    fun getCountForPackage(packageName: String?): Int = packageCounts[packageName] ?: 0
}
