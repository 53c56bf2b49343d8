package unnamed

open class DisposableController : BaseStore() {

    private val disposables = CompositeDisposable2()

    /**
     * Disposes every subscription registered via addDisposable when the store is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        if (disposables.isDisposed.not()) {
            disposables.dispose()
        }
    }

    open fun onBind() {}

    fun addDisposable(d: Disposable2) {
        disposables.add(d)
    }
}
