/*
 * Exposes the alerts from the registry's data source as LiveData: the Rx stream is subscribed only
 * when getAlerts is first called, and its subscription is added to the controller's disposables.
 */
package unnamed

import androidx.lifecycle.LiveData

class AlertsViewModel : DisposableController() {
    private val alertsService = ServiceRegistry.instance.dataSource
    private val alertsLiveData = lazy {
        // Results are observed on the main thread, where assigning LiveData.value is allowed.
        StateLiveData<List<Alert>>().also { liveData ->
            val disposable = alertsService.getImageStates()
                .observeOn(SchedulerProvider2.mainThread())
                .subscribeOn(SchedulerProvider.io())
                .subscribe { alerts ->
                    liveData.value = alerts
                }

            addDisposable(disposable)
        }
    }

    fun cancelRequests() {
        // Asks for the issues again; the Rx subscription stays registered until disposal.
        alertsService.reset()
    }

    fun getAlerts(): LiveData<List<Alert>> {
        return alertsLiveData.value
    }
}
