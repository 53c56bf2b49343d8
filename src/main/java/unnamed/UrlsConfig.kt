/*
 * Gson fills these URLs from the terms_of_use, privacy_policy and faq keys.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class UrlsConfig(
  @SerializedName("terms_of_use") val termsOfUseUrl: String = "",
  @SerializedName("privacy_policy") val privacyPolicyUrl: String = "",
  @SerializedName("faq") val faqUrl: String = ""
)
