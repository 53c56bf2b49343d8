/*
 * Fetches a survey with a GET on the surveys endpoint and turns the JSON reply into SurveyDetails.
 * fetchSurvey passes this object as the ResponseParser and reads the parsed value back from the
 * result's data.
 */
package unnamed

import org.json.JSONObject

class SurveyRequest(private val requestModule: HttpRequestModule) : ResponseParser {

    fun fetchSurvey(): SurveyDetails? {

        val executeGet = requestModule.executeGet("surveys", HashMap<String, String>(), "SurveyApi", this)
        // Null data yields null, but data of any other type throws ClassCastException.
        return executeGet.data as SurveyDetails?
    }

    override fun  parseResponse( code: Int, response: String?): Any? {

        var result: SurveyDetails?

        result = null

        // A non-200 code, a null body, a missing data or id, or malformed JSON all leave the
        // result null.
        if (code == 200 && response != null) {
            try {
                val decodedJson = JSONObject(response)

                if (decodedJson.has("data")) {
                    val innerData = decodedJson.getJSONObject("data")
                    if (innerData.has("id")) {
                        result = SurveyDetails()
                        // surveyData holds the whole data object re-serialized as text, while the
                        // other fields are read from inside it.
                        result.surveyData = decodedJson.getString("data")
                        result.surveyId = innerData.optString("id")
                        result.surveyUrl = innerData.optString("survey_url")
                        // A missing max_num_displays becomes 0 through optInt, not null.
                        result.displayCount = innerData.optInt("max_num_displays")
                    }
                }
            } catch (e: Exception) {
                // Parse errors are only printed; the method then returns whatever result holds.
                e.printStackTrace()
            }

        }

        return result
    }

    data class SurveyDetails(var surveyData: String? = null, var surveyId: String? = null, var surveyUrl: String? = null, var displayCount: Int? = null)

    companion object
}
