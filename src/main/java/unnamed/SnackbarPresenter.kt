/*
 * Turns events from two view models into progress, popup and info dialogs drawn by one
 * DataUpdateProgressManager. bindPrimary wires a BaseViewModel and bindSecondary wires a
 * ProgressViewModel. Each routes to its own set of handlers, which behave the same as the other
 * set, and all observers follow viewLifecycleOwner. The activity is held only through a
 * SoftReference, so events that need it are dropped once it is gone. Showing progress locks back
 * navigation on a BackBlockingActivity, and the finish action unlocks it.
 */
package unnamed

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.SoftReference

class SnackbarPresenter(activity: Activity) {
    private val tag: String = SnackbarPresenter::class.java.simpleName
    /**
     * A SoftReference lets the activity be collected while this presenter lives on; handlers that
     * need it fetch it again with get() each time.
     */
    private val activityRef: SoftReference<Activity> = SoftReference(activity)
    private val presenter: DataUpdateProgressManager = DataUpdateProgressManager()

    /**
     * The Boolean payload is ignored, so any dismiss event opens the info dialog.
     */
    fun onDismissed(aBoolean: Boolean?) {
        val activity: Activity? = activityRef.get()
        activity?.run { presenter.showInfoDialog(activity) }
    }

    fun onShowData(anchorView: View, a: DataUpdateProgressManager.PopoupDataDetails) {
        val activity: Activity? = activityRef.get()
        activity?.run { presenter.showPopupDetails(a, activity, anchorView) }
    }

    fun onShowDuration(anchorView: View, duration: Int) {
        val activity: Activity? = activityRef.get()
        activity?.run {
            // Back navigation is locked before the progress is shown and stays locked until the
            // matching finish action runs.
            setBusy(true)
            presenter.showProgress(duration, activity, anchorView)
        }
    }

    fun onFinished(a: ProgressViewModel.CloseDialogEvent) {
        // Unlocking and the caller's completeCallback wait until the completable from
        // createCompletable completes; a.force is passed through to it. This path does not need
        // the activity reference.
        presenter.createCompletable(a.force)
                .subscribe { this.onFinishedAction(a) }
    }

    fun onFinishedAction(a: ProgressViewModel.CloseDialogEvent) {
        setBusy(false)
        a.completeCallback?.run()
    }

    fun onHideRequested(aBoolean: Boolean?) {
        val activity: Activity? = activityRef.get()
        activity?.run { presenter.hideProgress() }
    }

    fun onPrimaryDismissed(aBoolean: Boolean?) {
        val activity: Activity? = activityRef.get()
        activity?.run { presenter.showInfoDialog(activity) }
    }

    fun onPrimaryShowData(anchorView: View, a: DataUpdateProgressManager.PopoupDataDetails) {
        val activity: Activity? = activityRef.get()
        activity?.run { presenter.showPopupDetails(a, activity, anchorView) }
    }

    fun onPrimaryShowDuration(anchorView: View, duration: Int) {
        val activity: Activity? = activityRef.get()
        activity?.run {
            setBusy(true)
            presenter.showProgress(duration, activity, anchorView)
        }
    }

    fun onPrimaryFinished(a: BaseViewModel.CloseDialogEvent) {
        presenter.createCompletable(a.isForce)
                .subscribe { this.onPrimaryFinishedAction(a) }
    }

    fun onPrimaryFinishedAction(a: BaseViewModel.CloseDialogEvent) {
        setBusy(false)
        a.completeCallback?.run()
    }

    fun onPrimaryHideRequested(aBoolean: Boolean?) {
        val activity: Activity? = activityRef.get()
        activity?.run { presenter.hideProgress() }
    }

    /**
     * Leaves a collected activity, or any activity that is not a BackBlockingActivity, untouched.
     */
    fun setBusy(b: Boolean) {
        val activity: Activity? = activityRef.get()
        activity?.run {
            if (this is BackBlockingActivity) {
                if (b) {
                    lockBack()
                } else {
                    unlockBack()
                }
            }

        }
    }

    fun bindPrimary(v: BaseViewModel?, viewLifecycleOwner: LifecycleOwner, anchorView: View) {
        v?.apply {
            dismissEvent.observe(viewLifecycleOwner, { aBoolean -> this@SnackbarPresenter.onPrimaryDismissed(aBoolean) })
            dataEvent.observe(viewLifecycleOwner, { a -> this@SnackbarPresenter.onPrimaryShowData(anchorView, a) })
            durationEvent.observe(viewLifecycleOwner, { aInt -> this@SnackbarPresenter.onPrimaryShowDuration(anchorView, aInt!!) })
            finishedEvent.observe(viewLifecycleOwner, { a -> this@SnackbarPresenter.onPrimaryFinished(a) })
            hideEvent.observe(viewLifecycleOwner, { aBoolean -> this@SnackbarPresenter.onPrimaryHideRequested(aBoolean) })
        }

    }

    fun bindSecondary(w: ProgressViewModel?, viewLifecycleOwner: LifecycleOwner, anchorView: View) {
        w?.apply {
            getDismissEvent().observe(viewLifecycleOwner, { aBoolean -> this@SnackbarPresenter.onDismissed(aBoolean) })
            getMessageEvent().observe(viewLifecycleOwner, { a -> this@SnackbarPresenter.onShowData(anchorView, a) })
            getProgressEvent().observe(viewLifecycleOwner, { aInt -> this@SnackbarPresenter.onShowDuration(anchorView, aInt!!) })
            getCloseDialogEvent().observe(viewLifecycleOwner, { a -> this@SnackbarPresenter.onFinished(a) })
            getProgressVisibleEvent().observe(viewLifecycleOwner, { aBoolean -> this@SnackbarPresenter.onHideRequested(aBoolean) })

        }

    }
}
