/*
 * Backs the avatar settings screen. On creation it looks up the active driver and loads it on the
 * main scheduler. It then publishes an avatar snapshot and whether the driver has any name.
 * publishResult wraps the current snapshot in an AvatarState, and that state's listener reacts to
 * photo picker results. Those results trigger delete or upload calls on driversRepo while full
 * progress is shown, and a network error message appears on failure. Every subscription is handed
 * to addDisposable.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.earnix.android.drive_it.R

class SettingsPersonalAvatarViewModel : ProgressViewModel() {

    private val _hasDriverName = MutableLiveData<Boolean>()
    private val _avatarData = MutableLiveData<DriverSnapshot>()

    private val driversRepo = ServiceRegistry.instance.driversStore
    private val stringsRepo = ServiceRegistry.instance.updateResolver

    private val _resultData = SingleLiveEvent<AvatarState>()
    val resultData: LiveData<AvatarState> = _resultData
    val hasDriverName: LiveData<Boolean> = _hasDriverName
    val avatarData: LiveData<DriverSnapshot> = _avatarData

    /**
     * Set once in init from the active GUID and may stay null.
     */
    private var driverId: String?

    init {
        driverId = driversRepo.getActiveGuid()
        // A null active id falls back to an empty string rather than skipping the lookup.
        val disposable = driversRepo.findDriver(driverId ?: "")
                .observeOn(SchedulerProvider2.mainScheduler())
                .subscribe { driver -> onDriverLoaded(this, driver) }
        addDisposable(disposable)
    }

    private fun buildAvatar(driver:DriverData):DriverSnapshot {
        val avatar = DriverSnapshot.buildForDriver(driver)
        return avatar
    }

    /**
     * Only calls observeDrivers; nothing here reads what it returns.
     */
    override fun onBind() {
        driversRepo.observeDrivers()
    }

    /**
     * Reads avatarData at call time, so the state carries null if the driver has not loaded yet.
     */
    fun publishResult() {
        _resultData.value = AvatarState(_avatarData.value)
    }

    inner class AvatarState(val avatar: DriverSnapshot?) {

        /**
         * Every branch works through the passed view model: the network check, progress,
         * repository calls and error messages.
         */
        inner class DriverActionCallbacks(private val viewModel: SettingsPersonalAvatarViewModel) : PhotoPicker2.ResultListener {

            private fun onDeleteSuccess() {
                viewModel.hideProgress(false)
            }

            private fun onDeleteError(e: Throwable) {
                viewModel.hideProgress(false) {
                    showDeleteError()
                }
            }

            private fun showDeleteError() {
                viewModel.showMessage(viewModel.stringsRepo.getString(R.string.network_error_message_title),
                        viewModel.stringsRepo.getString(R.string.network_error_message_explanation_text))
            }

            /**
             * Acts only when oldUri is non-null, and newUri is ignored. Without a network
             * connection it dismisses instead of deleting. Loading is cleared on both success and
             * error. On error, showing the error dialog is passed to hideProgress.
             */
            override fun onImageSelected(oldUri: String?, newUri: String?) {
                if (oldUri != null) {
                    if (viewModel.isNetworkConnected()) {
                        viewModel.showFullProgress()

                        val disposable = viewModel.driversRepo.enrollInBackground(oldUri)
                                .subscribe({this.onDeleteSuccess()}) { this.onDeleteError(it) }
                        viewModel.addDisposable(disposable)
                    } else {
                        viewModel.dismiss()
                    }
                }
            }

            private fun onUpdateSuccess() {
                viewModel.hideProgress(false)
            }

            private fun onUpdateError(e: Throwable) {
                viewModel.hideProgress(false) {
                    showUpdateError()
                }
            }

            private fun showUpdateError() {
                viewModel.showMessage(viewModel.stringsRepo.getString(R.string.network_error_message_title),
                        viewModel.stringsRepo.getString(R.string.network_error_message_explanation_text))
            }

            /**
             * Acts only when both oldUri and base64Data are non-null and non-empty; newUri is
             * ignored. Without a network connection it dismisses instead of uploading, like
             * onImageSelected.
             */
            override fun onImageUploaded(oldUri: String?, newUri: String?, base64Data: String?) {
                if (oldUri != null && oldUri.isNotEmpty()
                        && base64Data != null && base64Data.isNotEmpty()) {
                    if (viewModel.isNetworkConnected()) {
                        viewModel.showFullProgress()

                        // The upload sends oldUri together with the encoded image data; success
                        // and error both clear the progress.
                        val disposable = viewModel.driversRepo.uploadInBackground(oldUri, base64Data)
                                .subscribe({this.onUpdateSuccess()}) { this.onUpdateError(it) }
                        viewModel.addDisposable(disposable)
                    } else {
                        viewModel.dismiss()
                    }
                }
            }
        }

        /**
         * Each AvatarState builds its own callback object, bound to the enclosing view model.
         */
        val listener: PhotoPicker2.ResultListener = DriverActionCallbacks(this@SettingsPersonalAvatarViewModel)
    }

    companion object {
        /**
         * Runs on the main scheduler from the subscription made in init.
         */
        private fun onDriverLoaded(viewModel: SettingsPersonalAvatarViewModel, driver: DriverData) {
            viewModel._avatarData.value = viewModel.buildAvatar(driver)
            // True when firstName or lastName is non-null and non-empty after joining. For
            // example, firstName "A" with lastName null gives "A", which is true, while both null
            // or both empty gives "", which is false.
            viewModel._hasDriverName.value = listOfNotNull(driver.firstName, driver.lastName).joinToString("").isNotEmpty()
        }

        private val TAG = "SettingsPersonalAvatarViewModel"
    }
}
