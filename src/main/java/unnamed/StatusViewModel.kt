/*
 * Publishes the trip recorder state's name, updated only by refreshStatus, whose setValue call
 * must run on the main thread.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class StatusViewModel : DisposableController() {

    private val statusLiveData = MutableLiveData<String>()
    val status: LiveData<String>
        get() = statusLiveData

    fun refreshStatus() {
        statusLiveData.value = TripRecordingManager.getInstance().recorderState.name
    }
}
