package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the screens' view models: keeps their subscriptions until the model is cleared and
 * publishes the progress and message events that SnackbarPresenter.bindPrimary shows.
 */
open class BaseViewModel(private val application: Application? = null) : ViewModel() {

    /** Ends a progress; [completeCallback] runs once the progress popup is gone. */
    data class CloseDialogEvent(val isForce: Boolean, val completeCallback: Runnable?)

    private val disposables = CompositeDisposable()

    /** True asks the host to explain that the service cannot be reached. */
    val dismissEvent = SingleLiveEvent<Boolean>()

    /** A message (title and text) to show next to the screen. */
    val dataEvent = SingleLiveEvent<DataUpdateProgressManager.PopoupDataDetails>()

    /** Starts a progress that lasts at least this many milliseconds. */
    val durationEvent = SingleLiveEvent<Int>()

    val finishedEvent = SingleLiveEvent<CloseDialogEvent>()

    /** Shows the content again while the progress is still up. */
    val hideEvent = SingleLiveEvent<Boolean>()

    /** Whether the SDK session is set up, so that SDK-backed changes can be made. */
    val isSdkConnected: Boolean
        get() = ServiceRegistry.session.isReady

    fun appContext(): Context = requireNotNull(application) { "no application given" }.applicationContext

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun trackDisposable(disposable: Disposable) = addDisposable(disposable)

    /** Cancels the running subscriptions; the model stays usable. */
    fun clearDisposables() {
        disposables.clear()
    }

    fun showProgress(minimumMillis: Int) {
        durationEvent.postValue(minimumMillis)
    }

    /**
     * Ends the progress ([force] without waiting for its minimum time), then runs [action].
     */
    fun setStateWithAction(force: Boolean, action: () -> Unit) {
        finishedEvent.postValue(CloseDialogEvent(force, Runnable { action() }))
    }

    fun showErrorDialog(title: String?, message: String) {
        dataEvent.postValue(DataUpdateProgressManager.PopoupDataDetails(title, message))
    }

    fun showSdkError() {
        dismissEvent.postValue(true)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
