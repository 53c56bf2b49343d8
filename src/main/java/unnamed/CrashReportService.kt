package unnamed

/**
 * Sends a detected crash to the backend (`crashes`); the reply arrives through the callback.
 */
interface CrashReportService {
    fun reportCrash(crashData: String, callback: CrashReportApi.Callback?)
}
