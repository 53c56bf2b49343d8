/*
 * Holds the texts and URL for an alert, either bound by Gson through the SerializedName
 * annotations or built by parse from an org.json object. The two paths do not read the same keys
 * for the buttons: Gson maps pos_btn and neg_btn, while parse reads pos_button and neg_button.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class AlertConfig(
    @SerializedName(URL_KEY) val url: String,
    @SerializedName(BODY_KEY)val body: String,
    @SerializedName(TITLE_KEY)val title: String,
    @SerializedName("pos_btn")val posButton: String,
    @SerializedName("neg_btn")val negButton: String,
    @SerializedName(ALERT_BODY_KEY)val alertBody: String,
    @SerializedName(ALERT_TITLE_KEY)val alertTitle: String
) {

    companion object {
        @Throws(JSONException::class)
        // Parses and extracts the configuration details from the provided JSON object.
        fun parse(jsonObject: JSONObject?): AlertConfig {
            // A null object fails the same way as a malformed one, so callers need to handle only
            // JSONException.
            if (jsonObject == null) {
                throw JSONException("null object")
            }

            // getString throws JSONException when a key is absent, so all seven keys are required
            // and no field is ever left defaulted.
            val url = jsonObject.getString(URL_KEY)
            val body = jsonObject.getString(BODY_KEY)
            val title = jsonObject.getString(TITLE_KEY)
            val negButton = jsonObject.getString(NEG_BUTTON_KEY)
            val posBtn = jsonObject.getString(POS_BUTTON_KEY)
            val alertBody = jsonObject.getString(ALERT_BODY_KEY)
            val alertTitle = jsonObject.getString(ALERT_TITLE_KEY)

            // The positional order must match the constructor, which takes the positive button
            // before the negative one, even though the reads above run in the opposite order.
            return AlertConfig(url, body, title, posBtn, negButton, alertBody, alertTitle)
        }

        private const val URL_KEY = "url"
        private const val BODY_KEY = "body"
        private const val TITLE_KEY = "title"
        private const val NEG_BUTTON_KEY = "neg_button"
        private const val POS_BUTTON_KEY = "pos_button"
        private const val ALERT_BODY_KEY = "alert_body"
        private const val ALERT_TITLE_KEY = "alert_title"
    }
}
