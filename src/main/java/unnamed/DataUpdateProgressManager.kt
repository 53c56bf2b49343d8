/*
 * Shows a progress popup and keeps it up until both a minimum delay has passed and data has
 * arrived. showProgress creates the popup and resets two flags. A subscription to
 * createCompletable marks data as received, then either dismisses and completes at once or parks
 * its emitter in pendingCompletion. The delay coroutine completes that parked emitter later. Both
 * paths check the flags under the instance lock.
 */
package unnamed

import android.app.Activity
import android.view.View
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class DataUpdateProgressManager {

    private val TAG = DataUpdateProgressManager::class.java.simpleName

    private val dataReceived = AtomicBoolean(false)
    private val minimumDelayElapsed = AtomicBoolean(false)

    /**
     * Holds an emitter that arrived before the minimum delay ended, until the delay coroutine
     * completes and clears it.
     */
    private var pendingCompletion: CompletableEmitter? = null
    private lateinit var progressDialog: ProgressPopup

    fun showPopupDetails(data: PopoupDataDetails, activity: Activity, anchor: View) {
        AwarenessDialogHelper().showDialog(activity, data.title ?: "", data.message)
    }

    fun showInfoDialog(activity: Activity) {
        val dialogHelper = NoInternetDialogHelper()
        dialogHelper.showNoInternetDialog(activity)
    }


    /**
     * Call this before subscribing to createCompletable, or a non-forced update finds no popup and
     * parks its emitter. A minimumDelayMs of 0 or less counts as already elapsed.
     */
    fun showProgress(minimumDelayMs: Int, activity: Activity, anchor: View) {
        progressDialog = ProgressPopup(activity, anchor)
        dataReceived.set(false)
        this.progressDialog.show()
        minimumDelayElapsed.set(false)

        if (minimumDelayMs > 0) {
            // After the delay, this dismisses and completes only if data already arrived;
            // otherwise onDataUpdated finishes on its own, because the elapsed flag is now set.
            GlobalScope.launch {
                delay(timeMillis = minimumDelayMs.toLong())
                synchronized(this@DataUpdateProgressManager) {
                    minimumDelayElapsed.set(true)

                    if (dataReceived.get()) {
                        this@DataUpdateProgressManager.progressDialog.dismissAsync()
                        this@DataUpdateProgressManager.pendingCompletion?.onComplete()
                        this@DataUpdateProgressManager.pendingCompletion = null
                    }
                }
            }
        } else {
            minimumDelayElapsed.set(true)
        }
    }

    /**
     * Marks data as received and switches the popup to its content, if showProgress has ever
     * created one.
     */
    fun hideProgress() {
        dataReceived.set(true)
        if (this::progressDialog.isInitialized) {
            this.progressDialog.showContent()
        }
    }

    fun createCompletable(force: Boolean): Completable {
        return Completable.create { emitter ->
            onDataUpdated(force, emitter)
        }
    }

    /**
     * Example: force false with a 2000 ms delay. A subscription at 500 ms parks its emitter, and
     * at 2000 ms the coroutine dismisses the popup and completes it.
     */
    private fun onDataUpdated(force: Boolean, emitter: CompletableEmitter) {
        dataReceived.set(true)

        synchronized(this) {
            // force skips waiting for the minimum delay.
            if (force || (minimumDelayElapsed.get() && this::progressDialog.isInitialized)) {
                progressDialog.dismissAsync()
                emitter.onComplete()
            } else {
                pendingCompletion = emitter
            }
        }
    }


    data class PopoupDataDetails(val title: String?, val message: String)
}
