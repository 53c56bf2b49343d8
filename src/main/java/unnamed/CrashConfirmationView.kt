package unnamed

import com.pririvia.sdk.model.crash.ConfirmStatus

/**
 * Screen contract for crash confirmation. showEmpty covers the case where there is nothing to
 * display.
 */
interface CrashConfirmationView {
    fun showDetails(callback: ConfirmCallback)
    fun showConfirmStatus(status: ConfirmStatus)
    fun showMessage(message: String, isError: Boolean)
    fun showError()
    fun hideProgress()
    fun showEmpty()

    /** The driver's answer for crash [crashId]: true when it was a real crash. */
    fun confirmCrash(crashId: String, confirmed: Boolean)
}
