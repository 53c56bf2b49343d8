package unnamed

import android.app.Application

open class DisposableViewModel(application: Application) : z6(application) {

    private val disposables = CompositeDisposable2()

    open fun onInit() {}

    /**
     * The superclass step runs first, then the collected disposables are disposed. The isDisposed
     * check makes a repeat call do nothing.
     */
    override fun f() {
        super.f()

        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    fun addDisposable(disposable: Disposable2) {
        disposables.add(disposable)
    }

}
