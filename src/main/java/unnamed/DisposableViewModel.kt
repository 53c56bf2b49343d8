/*
 * Base view model that collects Rx subscriptions and disposes all of them when the model is
 * cleared; subclasses register each subscription through addDisposable.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class DisposableViewModel(application: Application) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()

    open fun onInit() {}

    /**
     * The isDisposed guard means a second clear does nothing.
     */
    override fun onCleared() {
        super.onCleared()

        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

}
