/*
 * Keeps a list of geofence locations in step across the backend, persistent storage and memory.
 * syncLocations requests the list and, on success, stores it as JSON before replacing the
 * in-memory list. reload rebuilds that list from storage. The storage helpers are synchronized on
 * the instance, so a save and a load never overlap. Each sync outcome is logged through
 * PingManager and then passed to the optional listener.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class FrequentLocationSync
/**
 * Requests the geofence "frequent locations" from the backend
 * and saves them to storage.
 *
 * @param apiClient The api client instance
 */
(
        val apiClient: FreqLocationApi) {

    // In-memory copy of the locations. It starts empty and is replaced as a whole, never mutated,
    // by reload or by a successful sync.
    var locations: ArrayList<GeoFence> = ArrayList()

    interface SyncListener {
        fun onSuccess()

        fun onError()
    }

    /**
     * Attempts to refresh the geofence locations list, from the backend.
     *
     * @param listener The sync listener to notify of the success/failure
     */
    fun syncLocations(listener: SyncListener?) {

        val api = FreqLocationApi(ServiceLocator.instance.networkManager.createRequest(CompressionType.JSON))

        api.requestFreqLocations(requestPath, requestUrl,

                object : FreqLocationApi.FreqLocationListener {
                    override fun onSuccess(locations: ArrayList<GeoFence>) {
                        if (locations != null) {
                            // save them and update our local copy
                            saveLocations(locations)
                            // Storage is written before the field is swapped, so a reload right
                            // after a success reads the same list.
                            this@FrequentLocationSync.locations = locations
                            // An empty result logs a single "empty" event. Otherwise one event is
                            // logged per location, so three geofences give three entries.
                            if (locations.size == 0) {
                                PingManager.getInstance().logMessage(PingManager.EventType.freq_loc_sync, "empty")
                            } else {
                                for (loc in locations) {
                                    PingManager.getInstance().logMessage(
                                        PingManager.EventType.freq_loc_sync,
                                        loc.toString()
                                    )
                                }
                            }
                        }
                        listener?.onSuccess()
                    }

                    // Only the message is logged, and the numeric error code is not passed on to
                    // the listener.
                    override fun onError(error: Int, message: String) {
                        PingManager.getInstance().logMessage(PingManager.EventType.freq_loc_sync, message)
                        listener?.onError()
                    }
                })

    }

    @Synchronized
    fun reload() {
        locations = loadLocations()
    }

    /**
     * Loads the list of freq locations from storage.
     * Returns an empty list if none could be loaded.
     *
     * @return The loaded list
     */
    @Synchronized
    private fun loadLocations(): ArrayList<GeoFence> {
        var result: ArrayList<GeoFence>? = null

        val raw = this.rawLocations


        if (raw != null) {
            val gson = Gson()
            // Parses the stored JSON array back into the same list shape that saveLocations wrote.
            result = gson.fromJson(raw, LocationListToken().type)
        }

        // If nothing is stored, or the stored JSON parses to null, the result falls back to an
        // empty list.
        return result ?: ArrayList()

    }

    @Synchronized
    private fun saveLocationsJson(json: String?) {
        // A null payload deletes the key rather than storing anything, so the next load finds no
        // stored value.
        if (json == null) {
            ServiceLocator.instance.storageManager.remove(LOCATIONS_KEY)
        } else {
            ServiceLocator.instance.storageManager.putString(
                LOCATIONS_KEY, json,
                false
            )
        }
    }

    @Synchronized
    private fun saveLocations(locations: List<GeoFence>?) {
        val gson = Gson()
        val json = gson.toJson(locations)
        this.saveLocationsJson(json)
    }

    private val requestUrl: String
        get() = ServiceLocator.instance.userData.requestUrl

    private val requestPath: String
        get() = ServiceLocator.instance.userData.requestPath

    // Subclassing TypeToken keeps ArrayList<GeoFence> available at runtime, which Gson needs
    // because generic type arguments are erased.
    private class LocationListToken : TypeToken<ArrayList<GeoFence>>()

    @get:Synchronized
    private val rawLocations: String?
        get() = ServiceLocator.instance.storageManager.getString(LOCATIONS_KEY, null)

    companion object {

        private val LOCATIONS_KEY = "sa_fl_no_locs"
    }

}
