/*
 * Turns geofence requests into concrete geofences, registers them through GeofenceHelper, and
 * keeps the registered ones in key-value storage. The key "g_list" holds the stored ids joined by
 * ";", and each "g_<id>" key holds that geofence as Gson JSON. dispatchUpdateRequests and
 * notifyFenceTransitions build fences with buildGeofences, whose builder is chosen by the stored
 * "top_i" mode, and pass them to registerGeofences. Its callback saves the fences and logs set and
 * status payloads on success, or logs the error on failure. After a successful removal,
 * reportRemoveSuccess drops the stored records. Most methods are synchronized on the companion
 * object, so reads and writes of the id list do not interleave.
 */
package unnamed

import android.content.Context
import com.google.android.gms.location.Geofence as Fence
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

class FenceStore {
    /**
     * One update request: geoType selects the branch taken in dispatchUpdateRequests, and
     * locations supplies the centre points. Equality compares both fields by value.
     */
    class FenceStoreEntry(val geoType: Int, val locations: ArrayList<GeoPoint>) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FenceStoreEntry) return false
            if (geoType != other.geoType) return false
            if (locations != other.locations) return false
            return true
        }

        /**
         * Combines both fields with the usual 31 multiplier, so entries that are equal under
         * equals also hash equally.
         */
        override fun hashCode(): Int {
            var result = geoType.hashCode()
            result = 31 * result + locations.hashCode()
            return result
        }

        override fun toString(): String {
            return "GeoUpdRqst(geoType=$geoType, locations=$locations)"
        }
    }

    companion object FenceStoreCompanion {
        /**
         * Stored geofence mode, or -1 when it has never been set; buildGeofences treats that -1 as
         * mode 1.
         */
        fun getTopIndex(): Int {
            return ServiceLocator3.instance.storageManager.getInt("top_i", -1)
        }

        /**
         * Base radius in metres, 300 when unset; the "end" and "cur" fences use this value times
         * 1, 2 and 3, for example 300, 600 and 900.
         */
        fun getTopRadius(): Int {
            return ServiceLocator3.instance.storageManager.getInt("top_r", 300)
        }

        /**
         * Collects the fences for every entry and registers them in one call. geoType 1 and 2
         * build "end" and "cur" fences from the stored radius, 104 builds "sos" fences, and 105
         * builds "tail" fences. Entries of any other type add nothing. An empty request list still
         * reaches registerGeofences with an empty fence list.
         */
        @Synchronized
        fun dispatchUpdateRequests(requestList: ArrayList<FenceStoreEntry>, reason: String) {
            val radius = getTopRadius()
            val geofenceList = ArrayList<Geofence>()
            for (stage in requestList) {
                when (stage.geoType) {
                    1 -> {
                        val rArr = floatArrayOf(
                            radius.toFloat(),
                            radius.toFloat() * 2f,
                            radius.toFloat() * 3f
                        )
                        // Only the first location is used for this type; an entry with no
                        // locations throws IndexOutOfBoundsException.
                        val loc = stage.locations[0]
                        geofenceList.addAll(buildGeofences("end", loc.latitude, loc.longitude, rArr))
                    }
                    2 -> {
                        val rArr = floatArrayOf(
                            radius.toFloat(),
                            radius.toFloat() * 2f,
                            radius.toFloat() * 3f
                        )
                        val loc = stage.locations[0]
                        geofenceList.addAll(buildGeofences("cur", loc.latitude, loc.longitude, rArr))
                    }
                    // Builds one 500 m fence per location, with the list position as the tag
                    // suffix: "tail0", "tail1" and so on.
                    105 -> {
                        val rArr = floatArrayOf(500f)
                        for ((idx, loc) in stage.locations.withIndex()) {
                            geofenceList.addAll(
                                GeofenceBuilder.buildMultiRadius(
                                    loc.latitude,
                                    loc.longitude,
                                    rArr,
                                    "tail$idx"
                                )
                            )
                        }
                    }
                    // Builds two rings, 2000 m and 5000 m, around the first location only.
                    104 -> {
                        val rArr = floatArrayOf(2000f, 5000f)
                        val loc = stage.locations[0]
                        geofenceList.addAll(GeofenceBuilder.buildMultiRadius(loc.latitude, loc.longitude, rArr, "sos"))
                    }
                }
            }
            // One registration for the whole batch, so success and failure are reported once for
            // all entries together.
            registerGeofences(
                ServiceLocator3.instance.getAppContext(),
                geofenceList,
                reason
            )
        }

        /**
         * Reads "g_list" and splits it on ";", dropping empty tokens. A missing or empty value
         * gives an empty list. The returned list is a fresh mutable copy, so callers can edit it
         * and write it back through saveIdList.
         */
        @Synchronized
        fun getStoredIds(): MutableList<String> {
            val raw = ServiceLocator3.instance.storageManager.getString("g_list", null)
            val result = mutableListOf<String>()
            if (!raw.isNullOrEmpty()) {
                val rawSeq = StringUtils2.split(raw, arrayOf(";"), false, 0)
                for (token in rawSeq) {
                    if (token.isNotEmpty()) result.add(token)
                }
            }
            return result
        }

        /**
         * Ids whose record is missing or cannot be parsed are skipped, so the result can be
         * shorter than the stored id list.
         */
        @Synchronized
        fun getAllGeofences(): List<Geofence> {
            return getStoredIds().mapNotNull { getGeofence(it) }
        }

        /**
         * Returns null for a null or empty id, for a missing "g_<id>" key, or when the stored JSON
         * fails to parse. A parse failure prints its stack trace and does not throw.
         */
        @Synchronized
        fun getGeofence(id: String?): Geofence? {
            if (id.isNullOrEmpty()) return null
            val text = ServiceLocator3.instance.storageManager
                .getString("g_$id", null) ?: return null
            return try {
                ServiceLocator3.instance.getGson()
                    .fromJson<Geofence>(text, object : TypeToken<Geofence>() {}.type)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Builds the fences for one centre using the stored mode. Modes 0 and 1 pass only the
         * first radius, while mode 2 passes the whole array. With radii [300, 600, 900], mode 1
         * sees 300 and mode 2 sees all three. An empty radius array throws
         * IllegalArgumentException.
         */
        @Synchronized
        fun buildGeofences(
            typeTag: String,
            lat: Double,
            lng: Double,
            radiusList: FloatArray
        ): ArrayList<Geofence> {
            require(radiusList.isNotEmpty()) { "require radius" }
            // Stored mode outside 0..2 falls back to mode 1
            var index = getTopIndex()
            if (index < 0 || index > 2) index = 1
            val geofenceList = ArrayList<Geofence>()
            when (index) {
                0 -> {
                    geofenceList.addAll(
                        GeofenceBuilder.buildBasic(
                            lat,
                            lng,
                            radiusList[0],
                            typeTag
                        )
                    )
                }
                1 -> {
                    geofenceList.addAll(
                        GeofenceBuilder.buildStandard(
                            lat,
                            lng,
                            radiusList[0],
                            typeTag
                        )
                    )
                }
                2 -> {
                    geofenceList.addAll(
                        GeofenceBuilder.buildMultiRadius(
                            lat,
                            lng,
                            radiusList,
                            typeTag
                        )
                    )
                }
            }
            return geofenceList
        }

        /**
         * For each matching fence, rebuilds "end" or "cur" fences around that fence's own
         * location, using the current stored radius and mode.
         */
        @Synchronized
        fun notifyFenceTransitions(
            list: List<Geofence>,
            reason: String
        ) {
            val radius = getTopRadius()
            for (g in list) {
                val loc = g.location
                // Only "end" and "cur" fences are rebuilt around their location
                val tag = when {
                    StringUtils2.matchesTag(g.id, "0end", false) ||
                        StringUtils2.matchesTag(g.id, "endS", false) -> "end"
                    StringUtils2.matchesTag(g.id, "0cur", false) ||
                        StringUtils2.matchesTag(g.id, "curS", false) -> "cur"
                    else -> continue
                }
                val rArr = floatArrayOf(
                    radius.toFloat(),
                    radius.toFloat() * 2f,
                    radius.toFloat() * 3f
                )
                val built: ArrayList<Geofence> = buildGeofences(tag, loc.latitude, loc.longitude, rArr)
                // Each matched fence gets its own registration call, so three matching fences
                // produce three separate callbacks and three sets of log events.
                registerGeofences(
                    ServiceLocator3.instance.getAppContext(),
                    built,
                    reason
                )
            }
        }

        /**
         * Changes local storage only; nothing is removed from the location service here.
         */
        fun removeStoredGeofences(ids: List<String>) {
            removeGeofences(ids)
        }

        /**
         * Adds only ids that are not stored yet. A stored record with the same id is not
         * overwritten. Within one input list, the first fence with a given id wins, because
         * storedIds grows as the loop runs. The id list is written once, after the loop.
         */
        @Synchronized
        fun saveGeofences(geofenceList: List<Geofence>) {
            val storedIds = getStoredIds()
            for (g in geofenceList) {
                if (!storedIds.contains(g.id)) {
                    storedIds.add(g.id)
                    val gson = ServiceLocator3.instance.getGson().toJson(g)
                    ServiceLocator3.instance.storageManager
                        .put("g_${g.id}", gson, false)
                }
            }
            saveIdList(storedIds)
        }

        /**
         * Joins the ids with ";", so ["a", "b"] becomes "a;b". A null or empty list removes
         * "g_list" instead, and getStoredIds then returns an empty list.
         */
        @Synchronized
        fun saveIdList(ids: List<String>?) {
            val sb = StringBuilder()
            if (ids != null && ids.isNotEmpty()) {
                for (id in ids) {
                    if (sb.isNotEmpty()) sb.append(";")
                    sb.append(id)
                }
                ServiceLocator3.instance.storageManager
                    .put("g_list", sb.toString(), false)
            } else {
                ServiceLocator3.instance.storageManager.remove("g_list")
            }
        }

        /**
         * Deletes each "g_<id>" record and drops the id from the stored list. Ids that are not
         * stored are harmless, and a null or empty list changes nothing.
         */
        @Synchronized
        fun removeGeofences(ids: List<String>?) {
            if (ids.isNullOrEmpty()) return
            val storedIds = getStoredIds()
            for (id in ids) {
                ServiceLocator3.instance.storageManager.remove("g_$id")
                storedIds.remove(id)
            }
            saveIdList(storedIds)
        }

        /**
         * Maps the geoType codes handled in dispatchUpdateRequests to their tag prefixes, and
         * returns null for any other code.
         */
        fun getTypeTag(type: Int): String? = when (type) {
            1 -> "end"
            2 -> "cur"
            104 -> "sos"
            105 -> "tail"
            else -> null
        }

        fun getGeofences(): List<Geofence> = getAllGeofences()

        /**
         * Converts each fence with the geofence parameter from the trip-detection config and hands
         * the result to GeofenceHelper. The callback then saves the unconverted list on success
         * and logs the outcome under the given reason either way.
         */
        fun registerGeofences(
            context: Context,
            geofenceList: ArrayList<Geofence>,
            reason: String
        ) {
            val target = geofenceList.mapTo(ArrayList()) {
                it.toFence(
                    ServiceLocator3.instance.configController.config
                        .tripDetection.geofenceConfig.getParameter()
                )
            }
            GeofenceHelper.addGeofences(
                target,
                context,
                object : GeofenceHelper.GeofenceCallback {
                    override fun onResult(
                        success: Boolean,
                        geofences: List<Fence>,
                        error: Exception?
                    ) {
                        if (success) {
                            // Saving comes before reporting, so the status payload built in
                            // reportAddSuccess already includes the new fences.
                            saveGeofenceList(geofenceList)
                            reportAddSuccess(geofenceList, reason)
                        } else {
                            reportAddFailure(geofenceList, error, reason)
                        }
                    }
                }
            )
        }

        /**
         * An empty id list returns at once, so the callback is never invoked in that case.
         */
        fun unregisterGeofences(
            ids: ArrayList<String>,
            context: Context,
            callback: GeofenceHelper.GeofenceIdsCallback
        ) {
            if (ids.isEmpty()) return
            GeofenceHelper.removeGeofences(ids, context, callback)
        }

        fun saveGeofenceList(geofenceList: List<Geofence>) {
            saveGeofences(geofenceList)
        }

        fun setTopIndex(index: Int) {
            ServiceLocator3.instance.storageManager.put("top_i", index, false)
        }

        /**
         * Logs three events: the attempted fences with status 0, the error message (the text
         * "null" when there is no error), and the stored fences, which this failure leaves
         * unchanged.
         */
        fun reportAddFailure(
            geofenceList: List<Geofence>,
            error: Exception?,
            reason: String
        ) {
            val payload = buildAddPayload(geofenceList, reason, false)
            PingManager
                .getInstance()
                .logMessage(PingManager.EventType.geofence_set, payload.toString())
            PingManager
                .getInstance()
                .logMessage(PingManager.EventType.debug, "geo error : ${error?.message}")
            val statusPayload = buildStatusPayload(getGeofences())
            PingManager
                .getInstance()
                .logMessage(PingManager.EventType.geofence_status, statusPayload.toString())
        }

        /**
         * Logs the added fences with status 1, then a snapshot of every stored fence.
         */
        fun reportAddSuccess(geofenceList: List<Geofence>, reason: String) {
            PingManager
                .getInstance()
                .logMessage(
                    PingManager.EventType.geofence_set,
                    buildAddPayload(geofenceList, reason, true).toString()
                )
            PingManager
                .getInstance()
                .logMessage(
                    PingManager.EventType.geofence_status,
                    buildStatusPayload(getGeofences()).toString()
                )
        }

        /**
         * Stored records are left as they are; only the failed ids, their reason and the error are
         * logged.
         */
        fun reportRemoveFailure(ids: List<String>, reason: String, error: Exception?) {
            PingManager
                .getInstance()
                .logMessage(
                    PingManager.EventType.geofence_remove,
                    buildRemovePayload(ids, reason, false).toString()
                )
            PingManager
                .getInstance()
                .logMessage(PingManager.EventType.debug, "geo error : ${error?.message}")
        }

        /**
         * Removes the stored records before logging, so the status snapshot no longer lists the
         * removed ids.
         */
        fun reportRemoveSuccess(ids: List<String>, reason: String) {
            removeStoredGeofences(ids)
            PingManager
                .getInstance()
                .logMessage(
                    PingManager.EventType.geofence_remove,
                    buildRemovePayload(ids, reason, true).toString()
                )
            PingManager
                .getInstance()
                .logMessage(
                    PingManager.EventType.geofence_status,
                    buildStatusPayload(getGeofences()).toString()
                )
        }

        /**
         * Produces {"reason", "regions": [{"id", "center": [lat, lng], "radius"}], "status": 1 or
         * 0}, formatting coordinates and radii through Units.
         */
        fun buildAddPayload(
            geofenceList: List<Geofence>,
            reason: String,
            success: Boolean
        ): JSONObject {
            val payload = JSONObject()
            payload.put("reason", reason)
            val regions = JSONArray()
            for (g in geofenceList) {
                val entry = JSONObject()
                entry.put("id", g.id)
                val center = JSONArray()
                center.put(Units.formatCoordinate(g.latitude))
                center.put(Units.formatCoordinate(g.longitude))
                entry.put("center", center)
                entry.put("radius", Units.formatRadius(g.radius))
                regions.put(entry)
            }
            payload.put("regions", regions)
            payload.put("status", if (success) 1 else 0)
            return payload
        }

        /**
         * Uses the same region shape as buildAddPayload but adds no reason or status.
         */
        fun buildStatusPayload(geofenceList: List<Geofence>): JSONObject {
            val payload = JSONObject()
            val regions = JSONArray()
            for (g in geofenceList) {
                val entry = JSONObject()
                entry.put("id", g.id)
                val center = JSONArray()
                center.put(Units.formatCoordinate(g.latitude))
                center.put(Units.formatCoordinate(g.longitude))
                entry.put("center", center)
                entry.put("radius", Units.formatRadius(g.radius))
                regions.put(entry)
            }
            payload.put("regions", regions)
            return payload
        }

        /**
         * Lists the bare ids under "regions", since removals have no centre or radius to report.
         */
        fun buildRemovePayload(
            ids: List<String>,
            reason: String,
            success: Boolean
        ): JSONObject {
            val payload = JSONObject()
            payload.put("reason", reason)
            payload.put("status", if (success) 1 else 0)
            val list = JSONArray()
            for (id in ids) {
                list.put(id)
            }
            payload.put("regions", list)
            return payload
        }
    }
}
