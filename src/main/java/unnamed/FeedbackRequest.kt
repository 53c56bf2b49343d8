package unnamed

import org.json.JSONObject

/**
 * One feedback message with who sent it: the driver's name, e-mail and phone, the policy number
 * and the app version. [api] names the API level of the sender (null for the current one).
 */
data class FeedbackRequest(
    val api: String?,
    val appVersion: String,
    val feedbackText: String,
    val driverName: String?,
    val driverEmail: String?,
    val driverPhone: String?,
    val policyNumber: String?
) {
    fun toJson(): String {
        val json = JSONObject()
        json.put("api", api ?: JSONObject.NULL)
        json.put("app_version", appVersion)
        json.put("text", feedbackText)
        json.put("driver_name", driverName ?: JSONObject.NULL)
        json.put("driver_email", driverEmail ?: JSONObject.NULL)
        json.put("driver_phone", driverPhone ?: JSONObject.NULL)
        json.put("policy_number", policyNumber ?: JSONObject.NULL)
        return json.toString()
    }
}
