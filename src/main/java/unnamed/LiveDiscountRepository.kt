/*
 * Keeps the current DiscountItem in memory and publishes it to observers. A local load takes the
 * first stored item, caches it in cachedDiscount and emits it on a BehaviorSubject. Remote syncs
 * run through the base class, and persistData saves the data, then reloads. Construction and
 * loadDataIfNeeded start a background local load only while the cache is empty.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch

class LiveDiscountRepository(
    storage: ListStorage,
    remoteApi: RemoteApi<DiscountItem>,
    dataSyncDispatcher: DataTypeChecker
) : LiveDataRepository<DiscountItem>(storage, remoteApi, dataSyncDispatcher) {

    /**
     * Replays the last emitted item to each new subscriber.
     */
    private val discountSubject: BehaviorSubject<DiscountItem> = BehaviorSubject.create()

    val cachedDiscount = AtomicReference<DiscountItem>()

    init {
        GlobalScope.launch(Dispatchers.Default) {
            if (cachedDiscount.get() == null) {
                loadLocalData()
            }
        }
    }

    override suspend fun persistData(data: List<DiscountItem>?) {
        // Skips the reload when data was null or the save returned false.
        if (!saveData(data)) return
        loadLocalData()
    }

    fun refresh() {
        clearRemote()
        syncDataRemote(true)
    }

    fun observeDiscount(): Observable<DiscountItem> {
        loadDataIfNeeded()
        return discountSubject
    }

    fun loadDataIfNeeded() {
        GlobalScope.launch(Dispatchers.Default) {
            if (cachedDiscount.get() == null) {
                loadLocalData()
            }
        }
        // The remote sync starts right away, without waiting for the local load launched above.
        syncDataRemote()
    }

    suspend fun loadLocalData() {
        val data = loadDataAsync().await()
        // An empty store leaves both the cache and the subject unchanged.
        if (data.isNotEmpty()) {
            cachedDiscount.set(data[0])
            discountSubject.onNext(cachedDiscount.get())
        }
    }

    suspend fun saveData(data: List<DiscountItem>?): Boolean {
        return if (data != null) {
            data.let {
                if (it.isNotEmpty()) {
                    // The cache is set before the save completes, so it holds the first item even
                    // if saving then fails.
                    cachedDiscount.set(it[0])
                }
            }
            saveDataAsync(data).await()
        } else {
            false
        }
    }

    override fun getEntityClass(): Class<DiscountItem> {
        return DiscountItem::class.java
    }

    override fun getLocalDao(): DataSource<DiscountItem> {
        return JsonBodyParser(DiscountItem::class.java)
    }

    override fun clearCache() {
        // Clears only the memory cache; the subject still replays its last value, and the next
        // loadDataIfNeeded reloads from local data.
        cachedDiscount.set(null)
    }
}
