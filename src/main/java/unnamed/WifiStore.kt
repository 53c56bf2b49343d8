/*
 * Keeps the queue as one JSON array string in storage. Each add reads the whole list, appends the
 * event and writes the list back. Because the methods are synchronized, concurrent adds through
 * them cannot overwrite one another.
 */
package unnamed

import com.google.gson.reflect.TypeToken

/** Queue of Wi-Fi events waiting for the Wi-Fi data upload (stored under "wifi_ev_upl_q"). */
object WifiStore {
    private const val KEY = "wifi_ev_upl_q"

    private class EventsToken : TypeToken<ArrayList<WifiEvent>>()

    @JvmStatic
    @Synchronized
    fun getEntries(): List<WifiEvent> {
        val raw = ServiceLocator3.storageManager.getString(KEY, null)
        if (raw.isNullOrEmpty()) return ArrayList()
        /**
         * A null parse result falls back to an empty list.
         */
        return ServiceLocator3.gson.fromJson<ArrayList<WifiEvent>>(raw, EventsToken().type) ?: ArrayList()
    }

    @JvmStatic
    @Synchronized
    fun addEntry(event: WifiEvent) {
        val list = ArrayList(getEntries())
        list.add(event)
        ServiceLocator3.storageManager.putString(KEY, ServiceLocator3.gson.toJson(list), false)
    }

    @JvmStatic
    @Synchronized
    fun clear() {
        ServiceLocator3.storageManager.remove(KEY)
    }
}
