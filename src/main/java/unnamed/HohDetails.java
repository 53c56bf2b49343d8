/*
 * Gson data holder for a record with contact details: each @SerializedName maps a snake_case JSON
 * key to its field, and @Expose marks every field for Gson instances that require that annotation.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HohDetails {

    @SerializedName("id")
    @Expose
    private String recordId;

    @SerializedName("agent_id")
    @Expose
    private String agentId;

    @SerializedName("last_updated_ts")
    @Expose
    private String lastUpdatedTs;

    @SerializedName("hoh_last_name")
    @Expose
    private String hohLastName;

    @SerializedName("hoh_cell")
    @Expose
    private String hohCell;

    /**
     * Stays false when the JSON has no has_missing_drivers key.
     */
    @SerializedName("has_missing_drivers")
    @Expose
    private boolean hasMissingDrivers = false;

    @SerializedName("hoh_first_name")
    @Expose
    private String hohFirstName;

    @SerializedName("hoh_email")
    @Expose
    private String hohEmail;

}
