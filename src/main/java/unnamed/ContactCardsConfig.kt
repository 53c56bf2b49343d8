/*
 * Maps a JSON configuration, through Gson and @SerializedName, onto holders that say which cards
 * and buttons are enabled and which phone numbers, links and text they show. Each top-level field
 * starts from a default instance, so a key absent from the JSON leaves that holder at its defaults
 * instead of null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The class has a no-argument constructor, so Gson runs these initializers first and then
 * overwrites only the fields whose keys appear in the JSON.
 */
class ContactCardsConfig {
    @SerializedName("call_support_button")
    val callSupportButton = CallSupport()

    @SerializedName("claims_card")
    val claimsCard = ClaimsCard()

    @SerializedName("contact_us_card")
    val contactUsCard = ContactUsCard()

    @SerializedName("policy_renewal_button")
    val policyRenewalButton = PolicyRenewalButton()

    @SerializedName("discount_card")
    val discountCard = DiscountCard()
    /**
     * The annotation still binds to businessTripsButton below; the blank line between them does
     * not detach it.
     */
    @SerializedName("business_trips_button")

    val businessTripsButton =
        BusinessTripsButton()
    @SerializedName("parking_location_card")
    val parkingLocationCard = ParkingLocation()

    @SerializedName("leaderboard_card")
    val leaderboardCard = LeaderBoard()

    @SerializedName("accident_kit_button")
    val accidentKitButton = AccidentKit()
    @SerializedName("personal_info_card")
    val personalInfoCard = PersonalInfoCard()
    @SerializedName("insurance_card")

    val insuranceCard =
        InsuranceCard()
    @SerializedName("insured_vehicles_card")
    val insuredVehiclesCard = InsuranceVehiclesCard()
    @SerializedName("vehicle_info_card")

    val vehicleInfoCard = VehicleInfoCard()
    /**
     * The rewards_card key is read into ConfigResponse, so its defaults come from that type rather
     * than from this file.
     */
    @SerializedName("rewards_card")
    val rewardsCard = ConfigResponse()

    /**
     * As in every data class here, each parameter has a default, so Kotlin also emits a
     * no-argument constructor and a partial JSON object keeps false or an empty string for absent
     * keys.
     */
    data class CallSupport(
            @SerializedName("enabled") val enabled: Boolean = false,
            @SerializedName("support_phone") val supportPhoneNum: String = ""
    )

    /**
     * Phone number and URL are read separately, so either can be empty while the other is set.
     */
    data class ClaimsCard(
            @SerializedName("enabled") val enabled: Boolean = false,
            @SerializedName("claims_phone") val claimsPhoneNum: String = "",
            @SerializedName("claims_url") val claimsUrl: String = ""
    )

    data class ContactUsCard(
            @SerializedName("enabled") val enabled: Boolean = false,
            @SerializedName("channels") val channels: Channels = Channels()
    ) {
        // Channels is a plain class, so ContactUsCard's generated equals compares it by reference,
        // not by its WhatsApp settings.
        class Channels {
            @SerializedName("whatsapp_24h_assistance")
            val whatsappAssistance: WhatsappAssistance = WhatsappAssistance()

            data class WhatsappAssistance(
                    @SerializedName("enabled") val enabled: Boolean = false,
                    @SerializedName("content") val content: String = ""
            )
        }
    }

    data class PolicyRenewalButton(
            @SerializedName("enabled") val enabled: Boolean = false,
            @SerializedName("learn_more_link") val learnMoreLink: String = ""
    )

    /**
     * Nothing here ties showTripTracker or showDiscount to enabled; all three flags are read
     * independently.
     */
    data class DiscountCard(
            @SerializedName("enabled") val enabled: Boolean = false,
            @SerializedName("show_trip_tracker") val showTripTracker: Boolean = false,
            @SerializedName("show_discount") val showDiscount: Boolean = false
    )

    data class BusinessTripsButton(
            @SerializedName("enabled") val enabled: Boolean = false
    )

    data class ParkingLocation(
            @SerializedName("enabled") val enabled: Boolean = false
    )

    data class LeaderBoard(
            @SerializedName("enabled") val enabled: Boolean = false
    )

    data class AccidentKit(
            @SerializedName("enabled") val enabled: Boolean = false
    )

    data class PersonalInfoCard(
            @SerializedName("enabled") val enabled: Boolean = false
    )

    data class InsuranceCard(
            @SerializedName("enabled") val enabled: Boolean = false
    )

    data class InsuranceVehiclesCard(
            @SerializedName("enabled") val enabled: Boolean = false
    )

    /**
     * The property is spelled shoVerifyMilage while its key is show_verify_mileage, so Kotlin
     * callers must use the name as written.
     */
    data class VehicleInfoCard(
            @SerializedName("enabled") val enabled: Boolean = false,
            @SerializedName("show_verify_mileage") val shoVerifyMilage: Boolean = false,
            @SerializedName("edit_plate_number") val editPlateNumber: Boolean = false
    )
}
