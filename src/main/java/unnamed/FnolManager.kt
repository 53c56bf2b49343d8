package unnamed

import android.content.Context
import com.pririvia.sdk.ConfirmationListener
import com.pririvia.sdk.CrashDetector
import com.pririvia.sdk.CrashStateListener
import com.pririvia.sdk.model.crash.ConfirmStatus
import com.pririvia.sdk.model.crash.CrashDescriptor

/**
 * Between the crash detector and the screen that asks the driver (first notice of loss): a
 * detected crash is kept until the driver answered, shown on the attached screen (MainActivity or
 * the in-trip screen), and the answer is sent through CrashDetector.confirmCrash.
 */
class FnolManager(private val context: Context) : CrashConfirmationView, CrashStateListener {

    private var callback: ConfirmCallback? = null
    private var pendingCrash: CrashDescriptor? = null

    init {
        CrashDetector.getInstance().registerCrashStateListener(this, context.applicationContext)
    }

    /** The screen now showing; a crash that is still unanswered is shown on it at once. */
    fun attachUiController(controller: ConfirmCallback?) {
        callback = controller
        pendingCrash?.let { controller?.onCrashEvent(it) }
    }

    /** Shows the unanswered crash again (for example when the screen comes back). */
    fun refresh() {
        pendingCrash?.let { callback?.onCrashEvent(it) }
    }

    override fun onCrashDetected(crash: CrashDescriptor) {
        pendingCrash = crash
        callback?.onCrashEvent(crash)
    }

    override fun showDetails(callback: ConfirmCallback) {
        attachUiController(callback)
    }

    override fun confirmCrash(crashId: String, confirmed: Boolean) {
        callback?.onDismissed()
        CrashDetector.getInstance().confirmCrash(context.applicationContext, crashId, confirmed,
            CrashDetector.ConfirmedBy.DRIVER, ConfirmationListener { status ->
                if (status == ConfirmStatus.OK || status == ConfirmStatus.EXPIRED) {
                    pendingCrash = null
                }
                callback?.onConfirmResult(status, status == ConfirmStatus.EXPIRED)
            })
    }

    /** The driver closed the result popup: nothing is pending any more unless sending failed. */
    override fun showConfirmStatus(status: ConfirmStatus) {
        if (status != ConfirmStatus.ERROR) {
            pendingCrash = null
        }
        callback?.onConfirmStatusChanged(status)
    }

    override fun showMessage(message: String, isError: Boolean) {
        callback?.onConfirmResult(if (isError) ConfirmStatus.ERROR else ConfirmStatus.OK, false)
    }

    override fun showError() {
        callback?.onConfirmResult(ConfirmStatus.ERROR, false)
    }

    override fun hideProgress() {
        callback?.onConfirmStatusChanged(ConfirmStatus.OK)
    }

    override fun showEmpty() {
        pendingCrash = null
    }
}
