/*
 * Base view model that exposes one-shot SingleLiveEvent streams for a progress dialog. Its methods
 * only post values to these streams and leave all display work to whatever observes them.
 */
package unnamed

import androidx.lifecycle.LiveData

open class ProgressViewModel() : DisposableController() {


    private val closeDialogEvent = SingleLiveEvent<CloseDialogEvent>()
    private val progressEvent = SingleLiveEvent<Int>()
    private val dismissEvent = SingleLiveEvent<Boolean>()
    private val messageEvent = SingleLiveEvent<DataUpdateProgressManager.PopoupDataDetails>()
    private val progressVisibleEvent = SingleLiveEvent<Boolean>()

    fun getCloseDialogEvent(): LiveData<CloseDialogEvent> = closeDialogEvent


    fun getDismissEvent(): LiveData<Boolean> = dismissEvent

    fun getMessageEvent(): LiveData<DataUpdateProgressManager.PopoupDataDetails> = messageEvent

    fun getProgressEvent(): LiveData<Int> = progressEvent

    fun getProgressVisibleEvent(): LiveData<Boolean> = progressVisibleEvent
    fun hideProgress(force: Boolean, completeCallback: Runnable? = null) {
        // force and the optional callback travel to observers inside one CloseDialogEvent, so they
        // are delivered together.
        closeDialogEvent.value = CloseDialogEvent(force, completeCallback)
    }

    fun isNetworkConnected(): Boolean {
        val context = AppContainer.getInstance().appContext
        return NetworkUtil.isNetworkConnected(context)
    }
    fun dismiss() {
        dismissEvent.value = true
    }

    fun showMessage(title: String?, message: String) {
        // The title may be null; the message is required.
        messageEvent.value = DataUpdateProgressManager.PopoupDataDetails(title, message)

    }

    fun showFullProgress() {
        progressEvent.value = 1000
    }

    /**
     * Carries the hideProgress arguments unchanged to observers of getCloseDialogEvent.
     */
    data class CloseDialogEvent(val force: Boolean, val completeCallback: Runnable?)

}
