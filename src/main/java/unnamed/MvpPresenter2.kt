package unnamed

/**
 * Presenter of the phone sign-in screens: gets its view, follows the typed number and submits it.
 */
interface MvpPresenter2<V> {
    fun attachView(view: V)
    fun onPhoneChanged()
    fun onSubmit()
}
