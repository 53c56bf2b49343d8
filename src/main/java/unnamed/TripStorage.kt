/*
 * Persists trips as Gson JSON in a key-value store. Each trip is keyed "trip_<id>", "trips_list"
 * is a semicolon-joined index of those keys, and each trip has a separate location entry. saveTrip
 * trims the oldest indexed trips to respect maxTripCount, writes the index and the trip, then
 * broadcasts a change intent. getAllTrips walks the index and attaches each trip's locations. Both
 * hold the lock on the TripStorage class; getTrip can re-enter saveTrip under that same lock when
 * it fills in a missing trip type.
 */
package unnamed

import android.content.Intent
import com.pririvia.core.driving.helpers.BaseTripData
import com.pririvia.sdk.model.TripTypeHelper
import com.google.gson.Gson

open class TripStorage(
    val storageManager: KeyValueStorage,
    val gson: Gson,
) {

    /**
     * If the limit is zero or less, saveTrip stores nothing at all.
     */
    open val maxTripCount: Int
        get() = DeviceInfo2.getInstance().tripLimit

    /**
     * Re-read from storage on every access, so each use sees the latest index; it is empty when
     * unset.
     */
    val tripsList: String
        get() = storageManager.getString("trips_list", "")

    /**
     * Returns the new index without storing it. For example, "trip_1" plus "trip_2" gives
     * "trip_1;trip_2", and a key already present leaves the list unchanged.
     */
    fun addTripKey(listStr: String?, tripKey: String): String {
        val sb = StringBuilder()
        if (listStr == null || listStr.isEmpty()) {
            sb.append(tripKey)
        } else {
            if (!containsTrip(listStr, tripKey)) {
                sb.append("$listStr;$tripKey")
            } else {
                sb.append(listStr)
            }
        }
        return sb.toString()
    }

    fun removeTripKey(listStr: String?, tripKey: String) {
        // The key is removed together with its trailing separator when one follows, so removing
        // "trip_1" from "trip_1;trip_2" leaves "trip_2". Removing the last key leaves a trailing
        // semicolon, which readers skip as an empty entry.
        val entryToRemove = if (listStr?.contains("$tripKey;") == true) "$tripKey;" else tripKey
        val newList = listStr?.replace(entryToRemove, "")
        storageManager.putString("trips_list", newList, false)
        // Also deletes the trip JSON and the location entry, which is keyed by the numeric id.
        storageManager.remove(tripKey)
        val tripId = parseTripId(tripKey)
        storageManager.remove("tr_s_l_d_p_" + tripId)
    }

    // Removes the oldest trips so that one more trip fits within the limit
    fun trimOldTrips(listStr: String?, count: Int) {
        val tripKeys = splitTripList(listStr).filter { it.isNotEmpty() }
        // The inclusive range removes removeCount + 1 keys, taken oldest first because addTripKey
        // appends. With 5 keys and limit 3, removeCount is 2, so the first three are removed and
        // two remain. With fewer keys than the limit, nothing is removed.
        val removeCount = tripKeys.size - count
        if (removeCount >= 0) {
            for (i in 0..removeCount) {
                // Passes the freshly read index each time, because every removal rewrites
                // trips_list.
                removeTripKey(tripsList, tripKeys[i])
            }
        }
    }

    fun splitTripList(listStr: String?): Array<String> {
        // A null or empty string yields no entries; a trailing semicolon yields an empty string
        // that callers filter out.
        return if (listStr == null || listStr.isEmpty()) emptyArray() else listStr.split(";").toTypedArray()
    }

    fun getTripLocations(tripId: Long): SensorData? {
        val locKey = "tr_s_l_d_p_" + tripId
        val str = storageManager.getStringOrNull(locKey)
        return if (str != null) {
            val sdType = TripLocationsTypeToken().type
            gson.fromJson<SensorData>(str, sdType)
        } else null
    }

    open fun getTrip(tripId: Long): BaseTripData? {
        val tripKey = buildTripKey(tripId)
        val tripStr = storageManager.getStringOrNull(tripKey)
        return if (tripStr != null) {
            val tripObject = gson.fromJson(tripStr, BaseTripData::class.java)
            // A trip with a role but no type gets a type derived from the role and is saved back
            // before it is returned.
            ensureTripType(tripObject)
        } else null
    }

    open fun getAllTrips(): List<BaseTripData> {
        val list = ArrayList<BaseTripData>()
        synchronized(TripStorage::class.java) {
            val tripKeys = splitTripList(tripsList)
            tripKeys.forEach {
                if (it.isNotEmpty() == true) {
                    val tripId = parseTripId(it)
                    // A trip that fails to load or parse is logged and skipped, so one bad entry
                    // doesn't abort the whole list.
                    try {
                        val trip = getTrip(tripId)
                        if (trip != null) {
                            trip.sensorData = getTripLocations(tripId)
                            list.add(trip)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return list
    }

    fun saveLastLocation(locations: java.util.ArrayList<GeoPoint>?) {
        // Only the last point is kept, as "lat,lon,time" under la_tr_en. A null or empty list
        // leaves the previous value in place.
        if (locations == null) return
        if (locations.isEmpty()) return
        val lastLoc = locations.get(locations.size - 1)
        val locs = StringBuilder().append(lastLoc.latitude).append(",").append(lastLoc.longitude).append(",").append(lastLoc.time).toString()
        storageManager.putString("la_tr_en", locs, false)
    }

    /**
     * When justLocations is true, only the trip JSON is rewritten; the index, trimming and last
     * location are left untouched.
     */
    open fun saveTrip(trip: BaseTripData, justLocations: Boolean) {
        synchronized(TripStorage::class.java) {
            val tripLimit = maxTripCount
            if (tripLimit > 0) {
                val tripKey = buildTripKey(trip.tripDetectedTime)
                // Trimming runs only for a trip new to the index, so re-saving an existing trip
                // never evicts another trip.
                if (!justLocations && !containsTrip(tripsList, tripKey)) {
                    trimOldTrips(tripsList, tripLimit)
                }
                val tripStr = gson.toJson(trip)
                if (!justLocations) {
                    saveLastLocation(trip.rawLocations)
                    val trips = addTripKey(tripsList, tripKey)
                    storageManager.putString("trips_list", trips, false)
                }
                storageManager.putString(tripKey, tripStr, true)
                // The change broadcast fires for justLocations saves as well.
                notifyTripChanged()
            }
        }
    }

    open fun notifyTripChanged() {
        val intent = Intent("in_not_trip_d_ch")
        BroadcastSender.getInstance(ServiceLocator.instance.appContext).send(intent)
    }

    /**
     * Mutates the given trip in place and persists it in justLocations mode.
     */
    fun ensureTripType(trip: BaseTripData): BaseTripData {
        if (trip.tripType == null && trip.role != null) {
            trip.setTripTypeValue(TripTypeHelper.convertRoleToTripType(trip.role))
            saveTrip(trip, true)
        }
        return trip
    }

    fun parseTripId(key: String): Long {
        // Takes the text after the first underscore, so "trip_42" gives 42. A key without an
        // underscore parses the whole string, and non-numeric text throws NumberFormatException.
        val tripId = key.substring(key.indexOf("_") + 1)
        return tripId.toLong()
    }

    fun buildTripKey(id: Long): String {
        return "trip_" + id
    }

    fun containsTrip(listStr: String, tripKey: String): Boolean {
        // Only keys of the form "trip_" followed by digits can match; the index check itself is a
        // plain substring search.
        return tripKey.matches(Regex("trip_\\d*")) && listStr.contains(tripKey)
    }

}
