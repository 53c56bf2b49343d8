/*
 * Keeps an in-memory copy of the repository's items and publishes it through a BehaviorSubject, so
 * each new subscriber gets the latest list at once. observeItems starts a background load when the
 * cache is empty and also asks for a remote sync. persistData reloads and republishes only when
 * the subclass's shouldReplaceItems accepts the incoming list. Per-id subjects are built on top of
 * observeItems and emit the matching item from each new list.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class LiveRepositoryWithItemsCache<T : Identifiable<String>>(
    storage: ListStorage, remoteApi: RemoteApi<T>,
    dataSyncDispatcher: DataTypeChecker
) : LiveDataRepository<T>(storage, remoteApi, dataSyncDispatcher) {

    val itemsSubject: BehaviorSubject<List<T>> = BehaviorSubject.create()
    /**
     * setItems swaps in a new synchronized copy rather than mutating this one, so a caller holding
     * the old reference won't see later updates.
     */
    var rawItems = Collections.synchronizedList(mutableListOf<T>())

    /**
     * Cached per id so repeated observeItemById calls share one subject and one upstream
     * subscription.
     */
    val itemSubjectsById = ConcurrentHashMap<String, BehaviorSubject<T>>()
    private val itemSubscriptions = CompositeDisposable()

    fun findItemById(itemId: String, newItems: List<T>): T? {
        return newItems.find { it.id == itemId }
    }

    abstract suspend fun shouldReplaceItems(incomingList: List<T>): Boolean

    /**
     * The incoming list only decides whether to reload; the stored list comes from loadDataAsync,
     * not from newItems.
     */
    override suspend fun persistData(newItems: List<T>?) {
        newItems ?: return
        if (!shouldReplaceItems(newItems)) return
        setItems(loadDataAsync().await())
        itemsSubject.onNext(rawItems)
        withContext(Dispatchers.Main) {
        }
    }

    fun observeItems(): Observable<List<T>> {
        loadDataIfNeeded()
        return itemsSubject
    }

    fun loadDataIfNeeded() {
        GlobalScope.launch(Dispatchers.Default) {
            if (rawItems.isNullOrEmpty()) {
                setItems(fetchRemoteItems())
                itemsSubject.onNext(rawItems)
            }
        }
        syncDataRemote()
    }

    /**
     * itemsSubject is not told, so getLatestItems still returns the previous list; a later
     * observeItemById creates a new subject.
     */
    override fun clear() {
        rawItems.clear()
        itemSubscriptions.clear()
        itemSubjectsById.clear()
    }

    fun getItemById(itemId: String): T? = rawItems.find { it.id == itemId }

    fun observeItemById(itemId: String): Observable<T> {
        if (!itemSubjectsById.containsKey(itemId)) {
            val subject = BehaviorSubject.create<T>()
            // Subscribing goes through observeItems, so this also triggers loadDataIfNeeded and a
            // remote sync.
            itemSubscriptions.add(observeItems().subscribe { newItems ->
                val item = findItemById(itemId, newItems)
                // When the id is missing from the new list, nothing is emitted and the subject stays
                // open for later lists.
                if (item != null) subject.onNext(item)
            })
            itemSubjectsById[itemId] = subject
        }
        return itemSubjectsById[itemId]!!
    }

    suspend fun fetchRemoteItems(): List<T> {
        return loadDataAsync().await()
    }

    fun saveItems() {
        GlobalScope.launch(Dispatchers.Default) {
            // rawItems is read when the coroutine runs, so a setItems before then decides which
            // list is saved.
            saveDataAsync(rawItems).await()
        }
    }

    fun setItems(newItems: List<T>) {
        rawItems = Collections.synchronizedList(newItems.toMutableList())
    }

    /**
     * Null until the first list has been emitted.
     */
    fun getLatestItems(): List<T>? = itemsSubject.value
}
