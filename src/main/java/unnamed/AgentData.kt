/*
 * Holds an agent's name, contact details, office address, portrait URL and id as Gson-mapped JSON
 * fields. Every property is a nullable String defaulting to null, so a key missing from the JSON
 * leaves that property null.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AgentData(

    @Expose
    @SerializedName("agent_middle_name")
    val agentMiddleName: String? = null,

    @Expose
    @SerializedName("portrait_url")
    val portraitUrl: String? = null,

    @Expose
    @SerializedName("office_state")
    val officeState: String? = null,

    @Expose
    @SerializedName("agent_last_name")
    val agentLastName: String? = null,

    @Expose
    @SerializedName("email_addr")
    val emailAddr: String? = null,

    @Expose
    @SerializedName("office_zipcode")
    val officeZipcode: String? = null,

    @Expose
    @SerializedName("office_phone")
    val officePhone: String? = null,

    @Expose
    @SerializedName("secondary_number")
    val secondaryNumber: String? = null,

    @Expose
    @SerializedName("office_addr2")
    val officeAddr2: String? = null,

    @Expose
    @SerializedName("office_city")
    val officeCity: String? = null,

    @Expose
    @SerializedName("office_addr1")
    val officeAddr1: String? = null,

    @Expose
    @SerializedName("agent_first_name")
    val agentFirstName: String? = null,

    @Expose
    @SerializedName("id")
    val id: String? = null
)
