/*
 * Keeps car connection data in key-value storage as Gson JSON and syncs it with a remote
 * connection service. saveLocations sends one update per item through ConnectionResultCallback,
 * which counts the responses and then calls fetchAndSyncLocalData. That fetch stores the returned
 * list through locationDao via FetchResultCallback. Per-uid shown counts, a single latest
 * connection and a last sync time sit under their own separate keys. Every remote call is skipped
 * when enrollmentId is null.
 */
package unnamed

import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CarConnectionRepo(val enrollmentId: String?, private val storageManager: KeyValueStorage, private val gson: Gson, private val carConnectionApi: CarConnectionService) : LocalDataSync {
    override fun saveLocations(connectionList: List<ConnectionItem>, callback: SyncCallback) {
        // Starts at the list size; each response decrements it, and the callback that brings it to
        // zero reports the result.
        val count = AtomicInteger(connectionList.size)
        // Shared by all per-item callbacks; it becomes true once any update returns 200.
        val success: BooleanHolder = BooleanHolder()
        for (connectionItem in connectionList) {
            enrollmentId?.let {
                carConnectionApi.updateConnection(
                    it, connectionItem,
                    ConnectionResultCallback(
                        success,
                        count,
                        callback,
                        this,
                    )
                )
            }
        }
    }

    /**
     * Returns the shown count stored for uid, or 0 when no entry exists.
     */
    override fun countLocations(uid: String): Int {
        val shownIgnitionItem = loadIgnitions().items.firstOrNull { it.uid == uid }
        return shownIgnitionItem?.shownCount ?: 0
    }

    /**
     * Despite the name, this increments the shown count for uid, adding a new entry for uid when
     * none exists, then writes the whole ignition list back.
     */
    override fun clearLocations(uid: String) {
        val ignitionList = loadIgnitions()
        val filtered = ignitionList.items
        val itemToUpdate = filtered.firstOrNull { it.uid == uid }
        if (itemToUpdate == null) {
            // Relies on items being mutable; the empty fallback in loadIgnitions uses an
            // ArrayList.
            filtered.add(ShownConnectionItem(uid))
        } else {
            itemToUpdate.shownCount += 1
        }
        val updatedIgnitionList = IgnitionList(filtered)
        val serializedCarSummaryItem = gson.toJson(updatedIgnitionList)
        storageManager.put("p_car_ign__j", serializedCarSummaryItem, false)
    }

    /**
     * Stores one connection as the latest under its own key, replacing any earlier one;
     * latestLocation reads it back.
     */
    override fun addLocation(connectionItem: ConnectionItem?) {
        val serializedCarSummaryItem = gson.toJson(connectionItem)
        storageManager.put("p_car_pop_conn__j", serializedCarSummaryItem, false)
    }

    /**
     * Reads and writes the full stored connection list; FetchResultCallback assigns it after each
     * fetch.
     */
    override var locationDao: ConnectionList
        get() = loadCarConnection()
        set(value) {
            saveCarConnection(value)
        }

    override val latestLocation: ConnectionItem?
        get() {
            val serializedInsurance = storageManager.getString("p_car_pop_conn__j")
            return gson.fromJson<ConnectionItem>(
                serializedInsurance,
                PopConnectionTypeToken().type,
            )
        }

    /**
     * Sends the whole list in one request, then always refetches; the fetch reports success only
     * if the add returned 200.
     */
    override fun updateLocations(connectionList: List<ConnectionItem>, callback: SyncCallback) {
        enrollmentId?.let {
            carConnectionApi.addConnections(it, connectionList, object : CarConnectionApiImpl.AddCallback {
                override fun onResponse(statusCode: Int, error: String?, result: ConnectionList?) {
                    fetchAndSyncLocalData(callback, statusCode == 200)
                }
            })
        }
    }

    /**
     * Launches on the IO dispatcher and hands the result to FetchResultCallback, which reports the
     * given success flag rather than the fetch outcome.
     */
    override fun fetchAndSyncLocalData(callback: SyncCallback?, success: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            enrollmentId?.let {
                carConnectionApi.fetchConnections(
                    it,
                    FetchResultCallback(callback, success, this@CarConnectionRepo)
                )
            }
        }
    }

    /**
     * Defaults to 0 when no time was stored.
     */
    override var lastSyncTime: Long
        get() = storageManager.getLong("p_car_notif__t", 0L)
        set(time) {
            storageManager.put("p_car_notif__t", time, false)
        }

    /**
     * Falls back to an empty list when Gson yields null, so callers never get null.
     */
    fun loadCarConnection(): ConnectionList {
        val serializedCarSummaryItem = storageManager.getString("p_car_conn__j")
        val typeSpec = CarConnectionTypeToken().type
        val carSummaryItem =
            gson.fromJson<ConnectionList>(serializedCarSummaryItem, typeSpec)
                ?: return ConnectionList(emptyList<ConnectionItem>())
        return carSummaryItem
    }

    fun loadIgnitions(): IgnitionList {
        val serializedIgnitions = storageManager.getString("p_car_ign__j")
        val typeSpec = IgnitionListTypeToken().type
        val ignitions = gson.fromJson<IgnitionList>(serializedIgnitions, typeSpec)
        return ignitions ?: IgnitionList(ArrayList())
    }

    fun saveCarConnection(locations: ConnectionList?) {
        val serializedCarSummaryItem = gson.toJson(locations)
        storageManager.put("p_car_conn__j", serializedCarSummaryItem, false)
    }

    /**
     * Saves a non-null fetched list as the local copy, then reports the success flag captured when
     * the fetch began; a null list leaves storage unchanged but still reports.
     */
    class FetchResultCallback(private val callback: SyncCallback?, private val success: Boolean, private val repo: CarConnectionRepo) : CarConnectionApiImpl.FetchCallback {
        override fun onResponse(carConnectionList: ConnectionList?) {
            carConnectionList?.let {
                repo.locationDao = it
            }
            callback?.onUpdateCompleted(success)
        }
    }

}
