package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The app config's feature switches ("ui_features"); an absent key leaves a disabled feature.
 */
class UiFeaturesConfig {
    @SerializedName("car_awareness")
    val carAwareness = CarAwareness()

    @SerializedName("compensation")
    val compensation = Compensation()

    @SerializedName("weekly_stats")
    val weeklyStats = WeeklyStats()

    /** Whether onboarding offers the co-driver setup step. */
    @SerializedName("driver_setup")
    val driverSetup = Toggle()

    /** Whether the main screen offers the qualification (renewal discount) service. */
    @SerializedName("qualification_service")
    val qualificationService = Toggle()

    /** Whether the main screen shows the Trips tab. */
    @SerializedName("trips")
    val tripsFeature = Toggle()

    /** Whether the discount card offers the estimated renewal discount screen. */
    @SerializedName("estimate_discount")
    val estimateDiscount = Toggle()

    /** Whether a driver row of the home distraction card opens the driver's details. */
    @SerializedName("driver_details")
    val driverDetails = Toggle()

    /** Whether the app asks for a store rating (the rate-app popup). */
    @SerializedName("rate_app")
    val rateApp = Toggle()

    /** Asks which car the user drove: after activeAfterTripsCount trips, for connections that
     * lasted at least minPercent of the trip, for timeoutSeconds. */
    data class CarAwareness(
        @SerializedName("enabled") val enabled: Boolean = false,
        @SerializedName("timeout_sec") val timeoutSeconds: Long = 0L,
        @SerializedName("min_percent") val minPercent: Int = 0,
        @SerializedName("active_after_trips") val activeAfterTripsCount: Int = 0
    )

    /** Route compensation of a trip's missed start, with the directions mode to ask for. */
    data class Compensation(
        @SerializedName("enabled") val isEnabled: Boolean = false,
        @SerializedName("directions") val directionsConfig: String = ""
    )

    data class WeeklyStats(
        @SerializedName("recalculation") val recalculation: Toggle = Toggle()
    )

    data class Toggle(
        @SerializedName("enabled") val isEnabled: Boolean = false
    )
}
