/*
 * Switches between a loading dialog and result dialogs in response to ConfirmCallback events. It
 * registers itself with the CrashConfirmationView during construction. Both dialogs are created
 * lazily on first use. A dismissal shows the loading dialog; a confirm result hides it and then
 * shows either an FnolConfirmDialog or the confirmed state.
 */
package unnamed

import android.content.Context
import com.pririvia.sdk.model.crash.ConfirmStatus
import com.pririvia.sdk.model.crash.CrashDescriptor

class ConnectionConfirmPresenter(private val context: Context, private val mIFnolManager: CrashConfirmationView) : ConfirmCallback {

    private val loadingPresenterLazy: Lazy<ConfirmLoadingDialog> = lazy { ConfirmLoadingDialog(context) }
    private val resultPresenterLazy: Lazy<ConfirmResultDialog> = lazy { ConfirmResultDialog(context, mIFnolManager) }

    init {
        // The lazy fields are declared above init, so they already exist if showDetails calls back
        // synchronously.
        mIFnolManager.showDetails(this)
    }

    private val loadingPresenter: ConfirmLoadingDialog
        get() = loadingPresenterLazy.value

    private val resultPresenter: ConfirmResultDialog
        get() = resultPresenterLazy.value

    override fun onConfirmStatusChanged(confirmStatus: ConfirmStatus) {
        // ERROR status changes are ignored here; every other status shows the confirmed state.
        if (confirmStatus != ConfirmStatus.ERROR) {
            resultPresenter.showConfirmed()
        }
    }

    override fun onConfirmResult(confirmStatus: ConfirmStatus, moreTimeRequestNotApplicable: Boolean) {
        loadingPresenter.hide()
        // An ERROR status or a true moreTimeRequestNotApplicable opens a new FnolConfirmDialog;
        // any other result shows the confirmed state.
        if (moreTimeRequestNotApplicable || confirmStatus == ConfirmStatus.ERROR) {
            FnolConfirmDialog(mIFnolManager).showConfirmation(context, confirmStatus)
        } else {
            resultPresenter.showConfirmed()
        }
    }

    override fun onCrashEvent(data: CrashDescriptor) {
        resultPresenter.showCrashDetails(data)
    }

    override fun onDismissed() {
        loadingPresenter.show()
    }
}
