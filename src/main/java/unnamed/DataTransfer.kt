/*
 * Gson-mapped transfer settings; every field has a default, so absent keys leave empty or default
 * values.
 */
package unnamed

import com.google.gson.annotations.SerializedName

import java.util.concurrent.TimeUnit

data class DataTransfer(
        @SerializedName("upload_policies")
        val uploadPolicies: ArrayList<NetworkPolicy> = ArrayList(),

        @SerializedName("client_log")
        val clientLog: ClientLogConfig = ClientLogConfig(),

        @SerializedName("params")
        val params: TransferParams = TransferParams(),

        @SerializedName("timeouts")
        val timeouts: DataTransferConfig.Timeouts = DataTransferConfig.Timeouts()
) {
    /**
     * Returns the first policy whose type equals key. If none match, it builds a new default with
     * ANY reach, false, 1,209,600 seconds (14 days) and 2,592,000 seconds (30 days).
     */
    fun findUploadPolicy(key: String): NetworkPolicy {
        return uploadPolicies.filter { it.type == key }.firstOrNull()
                ?: NetworkPolicy(
                        "default",
                        NetworkPolicy.ReachMode.ANY,
                        false,
                        TimeUnit.DAYS.toSeconds(14).toInt(), // 2 weeks
                        TimeUnit.DAYS.toSeconds(30).toInt() // 1 month
                )
    }
}
