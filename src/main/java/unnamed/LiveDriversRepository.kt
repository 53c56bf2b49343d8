/*
 * Keeps the cached list of drivers in step with the server and runs enrollment and avatar upload
 * for a driver. When a fresh list arrives, shouldReplaceItems posts the active user's own record
 * on the event bus, saves the list and accepts it. The enroll and upload paths run on the io
 * scheduler. They throw DataException when the stored enrollment id is missing or the request
 * fails. On success they patch the cached record's avatar URL, re-emit the items, save them and
 * call clearRemote.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class LiveDriversRepository(
        storage: ListStorage,
        private val kvStorage: KeyValueStorage,
        remoteApi: RemoteApi<DriverData>,
        dataSyncDispatcher: DataTypeChecker
) :
        LiveRepositoryWithItemsCache<DriverData>(
                storage, remoteApi, dataSyncDispatcher) {

    private val enrollment = EnrollmentApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON))

    override fun getLocalDao(): DataSource<DriverData> {
        return JsonBodyParser(DriverData::class.java);
    }

    override suspend fun shouldReplaceItems(incomingList: List<DriverData>): Boolean {
        // An empty incoming list returns false before any event is posted or anything is saved.
        if (incomingList.isEmpty())
            return false;
        postActiveDrivers(incomingList)
        rawItems
        // Waits for the save to finish before returning true, so the stored copy already holds the
        // new list when the caller continues.
        saveDataAsync(incomingList).await()
        return true
    }

    private fun postActiveDrivers(incomingList: List<DriverData>) {
        for (item in incomingList) {
            if (item.driverGuid == userGuid)
                EventBus.getInstance().post(item)
        }
    }

    /**
     * Falls back to an empty string when no user is active, so only a driver whose guid is also
     * empty would then be posted.
     */
    private val userGuid
        get() = ServiceLocator3.userData.activeGuid ?: ""

    fun observeDrivers(): Observable<List<DriverData>> =
            observeItems()

    fun findDriver(guid: String): Observable<DriverData> =
            observeItemById(guid)

    fun uploadInBackground(guid: String, url: String): Completable =
            Completable.fromRunnable {
                // An exception thrown here reaches the subscriber as the Completable's error,
                // which is delivered on the main thread.
                uploadFile(guid, url)
            }.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())

    fun enrollInBackground(guid: String): Completable =
            Completable.fromRunnable { enroll(guid) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())


    private fun enroll(guid: String) {

        val enrollment: String? = ServiceLocator3.userData.enrollmentId

        if (enrollment.isNullOrEmpty())
            throw DataException("no enrollment")

        val result = this.enrollment.sendEnrollment(guid, enrollment)
        if (!result)
            throw DataException("request failed")

        updateDriverRecord(guid, null)
        clearRemote()
    }

    private fun uploadFile(guid: String, uri: String) {

        val enrollment: String? = ServiceLocator3.userData.enrollmentId

        if (enrollment.isNullOrEmpty())
            throw DataException("no enrollment")

        val url = this.enrollment.uploadAvatar(guid, enrollment, uri)
        if (url.isNullOrEmpty())
            throw DataException("request failed")

        updateDriverRecord(guid, url)
        ImageCache.update(url, null)
        // The local image file is deleted only after the server returned a non-empty URL; if the
        // upload fails, the file stays.
        File(uri).delete()
        clearRemote()

    }

    private fun updateDriverRecord(guid: String, url: String?) {
        val record: DriverData? = getItemById(guid)
        if (record != null) {
            record.avatarUrl = url
            itemsSubject.onNext(rawItems)
            saveItems()
        }

    }

    override fun getEntityClass(): Class<DriverData> =
            DriverData::class.java

    fun getActiveGuid(): String {
        return userGuid
    }

    override fun clear() {
        super.clear()
    }

}
