/*
 * Holds a driver's profile as exchanged through Gson, with each property bound to a snake_case
 * JSON key; the driver GUID serves as its identity.
 */
package unnamed

import com.google.gson.annotations.SerializedName


data class DriverData(
    @SerializedName("first_name")
    var firstName: String? = null,

    @SerializedName("last_name")
    val lastName: String? = null,

    @SerializedName("cell_number")
    val cellNumber: String? = null,

    @SerializedName("color")
    val color: String? = null,

    @SerializedName("is_primary")
    val isPrimary: Boolean = false,

    @SerializedName("is_active")
    val isActive: Boolean = false,

    @SerializedName("driver_guid")
    val driverGuid: String = "",

    @SerializedName("email")
    var email: String? = null,

    @SerializedName("avatar_url")
    var avatarUrl: String? = null,

    @SerializedName("measuring_system")
    val measuringSystem: String? = null,

    @SerializedName("locale")
    val defaultLocale: String? = null,
) : Identifiable<String> {


    /**
     * id mirrors driverGuid, so two records with the same GUID share an id.
     */
    override val id: String
        get() = driverGuid

}
