/*
 * Builds relative paths under enrollments/{id} for each enrollment request type and issues them
 * through an HttpRequestModule, passing itself as the ResponseParser. fetchData is asynchronous:
 * performGET reports to a ResultHandler, which hands the body string, or null, to a
 * ResponseListener. The other calls run synchronously and read the code or data of the returned
 * result. parseResponse returns the raw body only for status 200 and null for any other code.
 */
package unnamed

import java.io.File
import java.io.IOException
import org.json.JSONObject

class EnrollmentApi(private val requestModule: HttpRequestModule) : ResponseParser {

    /**
     * Only the driver-item and vehicle-item types use itemId; the others ignore it. AGENT and
     * VEHICLES map to the same path, and WEEKLY stats carries its own query string. Example: STATS
     * with enrollment 7 and item 3 gives enrollments/7/drivers/3/stats.
     */
    private fun buildPath(type: EnrollmentRequestType, enrollmentId: String, itemId: String?): String =
        when (type) {
            EnrollmentRequestType.ENROLLMENT_DATA_REQUEST_TYPE ->
                "enrollments/$enrollmentId"
            EnrollmentRequestType.ENROLLMENT_DRIVERS_REQUEST_TYPE ->
                "enrollments/$enrollmentId/drivers"
            EnrollmentRequestType.ENROLLMENT_VEHICLES_REQUEST_TYPE ->
                "enrollments/$enrollmentId/vehicles"
            EnrollmentRequestType.ENROLLMENT_DISTRACTION_REQUEST_TYPE ->
                "enrollments/$enrollmentId/weekly_stats"
            EnrollmentRequestType.ENROLLMENT_AGENT_REQUEST_TYPE ->
                "enrollments/$enrollmentId/vehicles"
            EnrollmentRequestType.ENROLLMENT_STATS_WEEKLY_REQUEST_TYPE ->
                "enrollments/$enrollmentId/realtime_stats?from=monday&scores=distracted"
            EnrollmentRequestType.ENROLLMENT_STATS_REQUEST_TYPE ->
                "enrollments/$enrollmentId/drivers/$itemId/stats"
            EnrollmentRequestType.ENROLLMENT_DISCOUNTS_REQUEST_TYPE ->
                "enrollments/$enrollmentId/discounts"
            EnrollmentRequestType.ENROLLMENT_DISCOUNT_PREVIEW_REQUEST_TYPE ->
                "enrollments/$enrollmentId/drivers/$itemId/discount_preview"
            EnrollmentRequestType.ENROLLMENT_FREQUENT_LOCATION_REQUEST_TYPE ->
                "enrollments/$enrollmentId/drivers/$itemId/freq_loc"
            EnrollmentRequestType.ENROLLMENT_VEHICLES_RECALLS_REQUEST_TYPE ->
                "enrollments/$enrollmentId/vehicles/$itemId/recalls"
            EnrollmentRequestType.ENROLLMENT_VEHICLES_SERVICES_REQUEST_TYPE ->
                "enrollments/$enrollmentId/vehicles/$itemId/services"
            EnrollmentRequestType.ENROLLMENT_VEHICLES_DETAILS_REQUEST_TYPE ->
                "enrollments/$enrollmentId/vehicles/$itemId/details"
            EnrollmentRequestType.ENROLLMENT_VEHICLES_IMAGES_REQUEST_TYPE ->
                "enrollments/$enrollmentId/vehicles/$itemId/images"
        }

    /**
     * Only deletes the request module's cached file for url. An IOException is printed and not
     * rethrown, so the caller never sees the failure.
     */
    fun sendRequest(url: String) {
        try {
            requestModule.deleteCachedFile(url)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The tag includes the type's name, so each request type gets its own tag. No headers are
     * sent. The outcome goes to ResultHandler, and a null listener means it is dropped.
     */
    fun fetchData(type: EnrollmentRequestType, enrollmentId: String, itemId: String?, listener: ResponseListener?) {
        requestModule.performGET(
            buildPath(type, enrollmentId, itemId),
            HashMap(),
            "EnrolmentApi_${type.name}",
            this,
            ResultHandler(listener)
        )
    }

    /**
     * Takes an absolute URL instead of a built path and runs synchronously. The cast means data
     * that is neither null nor a String throws ClassCastException.
     */
    fun fetchFullUrl(fullUrl: String): String? =
        requestModule.executeGet(fullUrl, HashMap(), "EnrolmentApi", this).data as String?

    /**
     * Adds the driver to the enrollment (POST enrollments/{e}/drivers/{guid}); true on 200.
     */
    fun sendEnrollment(guid: String, enrollmentId: String): Boolean =
        requestModule.executePost("enrollments/$enrollmentId/drivers/$guid", HashMap(), null, "EnrolmentApi", this).code == 200

    /**
     * Uploads the driver's avatar image file (enrollments/{e}/drivers/{guid}/avatar) and returns
     * the URL the server keeps it under ("data.avatar_url"), or null on failure.
     */
    fun uploadAvatar(guid: String, enrollmentId: String, filePath: String): String? {
        // A null body, including any non-200 reply filtered by parseResponse, returns null before
        // any JSON parsing.
        val body = requestModule.executeFileUpload("enrollments/$enrollmentId/drivers/$guid/avatar", File(filePath), HashMap(), "EnrolmentApi", this).data as String?
            ?: return null
        return try {
            // A missing data object or malformed JSON throws and is caught below. optString yields
            // an empty string for a missing avatar_url, and ifEmpty turns that into null.
            JSONObject(body).getJSONObject("data").optString("avatar_url").ifEmpty { null }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun parseResponse(code: Int, response: String?): Any? =
        if (code == 200) response else null

    interface ResponseListener {
        fun onResult(result: String?)
    }

    /**
     * Non-null data is cast to String and passed on, and null data calls onResult(null). With a
     * null listener both branches do nothing.
     */
    class ResultHandler(private val listener: ResponseListener?) : ResultCallback3 {
        override fun onResult(result: ApiResult) {
            result.data
                ?.let { listener?.onResult(it as String) }
                ?: listener?.onResult(null)
        }
    }

    companion object
}
