package unnamed

/**
 * Uploads a crash's raw data to the pre-signed URL the server gave for it.
 */
interface CrashDataApi {
    fun uploadCrashData(url: String, crashID: String, crashData: String, callback: CrashUploader.CrashUploadCallback?)
}
