/*
 * Collects Rx subscriptions in one CompositeDisposable and disposes them all when the store is
 * cleared.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class DisposableController : BaseStore() {

    private val disposables = CompositeDisposable()

    /**
     * Once it is disposed, RxJava disposes any Disposable passed to addDisposable at once.
     */
    override fun onCleared() {
        super.onCleared()
        if (disposables.isDisposed.not()) {
            disposables.dispose()
        }
    }

    open fun onBind() {}

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }
}
