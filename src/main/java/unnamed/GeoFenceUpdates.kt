/*
 * Decides when and how the device's geofence position updates are sent, for triggers such as app
 * launch, activation, periodic work, speed-detection end, trip end and generic reasons. Each
 * public handler first checks the combined readiness gate, then gets a location from the caller or
 * from LocationFetcher. A location within the configured accuracy limit is turned into typed
 * FenceStore entries by sendGeoUpdate, which dispatches them in one request. A location that fails
 * the check falls back to starting GeoFenceLocationUpdService with a caller-specific id. The
 * stored geofences in FenceStore are the shared state: they are read for distance checks and the
 * "cur" location, and cleared by the refresh methods.
 */
package unnamed

import android.content.Context
import com.valrazo.infrastructure.workers.BaseWorker
import com.pririvia.core.common.wrk.WorkScheduler
import com.pririvia.sdk.SDKRuntimeConfigurator
import com.pririvia.core.driving.detection.geo.service.GeoFenceLocationUpdService
import java.util.LinkedList

class GeoFenceUpdates {

    /**
     * Each reason carries a short code, and that code, not the constant's name, is what is passed
     * on as the update reason string.
     */
    enum class GeoUpdateReason(val value: String) {
        APP_LAUNCH("app_launch"),
        SPEED_DETECT_END("spd_chk_end"),
        LOW_BATTERY("low_bat"),
        BG_ACTIVITY_ENABLED("bg_act_enabled"),
        LOCATION_SERVICES_ENABLED("ls_avail"),
        END_POINT_COMMAND("end_point"),
        TRIP_END("trip_end"),
        ENGINEERING("engineering"),
        TRIP_DETECTION_ENABLED("detect_enabled"),
        CHARGING("charging"),
        PERIODIC("periodic"),
        AIRPLANE_MODE("airplane_deact"),
        ACTIVATION("activate"),
        PERMISSION_GRANTED("perm"),
        MANUAL("manual"),
        CRASH_DETECTION_END("end_crash");

        /**
         * Returns the short code, so for example APP_LAUNCH gives "app_launch" rather than the
         * constant's own name.
         */
        fun getName(): String = value
    }

    companion object {
        /**
         * Every condition is re-read on each access, so the gate reflects the current SDK, login,
         * trip-recording, permission and background state at the moment a handler runs.
         */
        private val isGeoUpdateEnabled: Boolean
            get() {
                // A debug line is logged only in the case where the SDK is ready but background
                // work is switched off, to single out that cause of a blocked update.
                if (SdkUtils.isSdkReady() && !isBackgroundEnabled) {
                    PingManager.instance.logMessage(PingManager.EventType.debug, "geo upd fail, sdk bg disabled")
                }
                return SdkUtils.isSdkReady() && DeviceInfo3.isUserLoggedIn() &&
                        SDKRuntimeConfigurator.getInstance().isTripRecordingEnabled() &&
                        GeoUpdateUtils.isGeoUpdatedAllowed(ServiceLocator3.instance.appContext) &&
                        isBackgroundEnabled
            }

        /**
         * Only accuracy decides the result; the age of the fix is computed and logged but does not
         * affect it. A null location gives false.
         */
        private fun isWithinThreshold(loc: GeoPoint?, nowTime: Long, thresholdMeter: Long): Boolean {
            var isAccurate = false
            if (loc != null) {
                PingManager.instance.logMessage(PingManager.EventType.develop, "loc age sec - ${(nowTime - loc.time) / 1000}")
                // Strictly below the threshold: with a threshold of 50 m, an accuracy of 50 m is
                // rejected and 49.9 m is accepted.
                isAccurate = loc.accuracy < thresholdMeter
            }
            return isAccurate
        }

        /**
         * Returns false for a null location and true whenever no fences are stored. Otherwise the
         * nearest stored fence must be farther than validationDistanceM, and the result is false
         * while a trip is being detected.
         */
        fun isValidFenceLocation(
            location: GeoPoint?,
            savedFences: List<Geofence>,
            validationDistanceM: Long,
            isDetectingTrip: Boolean
        ): Boolean {
            var result = false
            if (location != null) {
                if (savedFences.isNotEmpty()) {
                    // minDistanceToFences is only reached with a non-empty list here, so its -1
                    // result for an empty list never reaches isDistanceValid.
                    val validDistance = if (isDistanceValid(minDistanceToFences(savedFences, location),
                            validationDistanceM, isDetectingTrip)) {
                        true
                    } else {
                        false
                    }
                    if (validDistance) {
                        PingManager.instance.logMessage(
                            PingManager.EventType.polling_cur_geo_upd, "${location.latitude},${location.longitude}"
                        )
                        result = true
                    }
                } else {
                    PingManager.instance.logMessage(PingManager.EventType.polling_cur_geo_upd, "${location.latitude},${location.longitude}")
                    result = true
                }
            }
            return result
        }

        // region input handlers
        fun onActivate(context: Context) {
            // When the gate is closed, nothing is fetched or sent and no fallback service is
            // started.
            if (isGeoUpdateEnabled) {
                PingManager.instance.logMessage(PingManager.EventType.debug, "geo upd - activate")
                LocationFetcher.fetchLocationWithCallback(context, object : LocationFetcher.WrappedLocationCallback {
                    override fun onWrappedLocation(location: GeoPoint?) {
                        if (isLocationValid(location)) {
                            onActivationUpdate(location)
                        } else {
                            // Id 3 marks the activation path in the fallback service; the other
                            // handlers pass 1, 2, 4 and 5.
                            startGeoService(
                                ServiceLocator3.instance.appContext,
                                3, GeoUpdateReason.ACTIVATION.value, location
                            )
                        }
                    }
                })
            }
        }

        fun onAppLaunch(context: Context) {
            if (isGeoUpdateEnabled) {
                PingManager.instance.logMessage(PingManager.EventType.debug, "geo upd - app launch")
                LocationFetcher.fetchLocationWithCallback(context, object : LocationFetcher.WrappedLocationCallback {
                    override fun onWrappedLocation(location: GeoPoint?) {
                        if (isLocationValid(location)) {
                            onAppLaunchLocation(location)
                        } else {
                            startGeoService(
                                ServiceLocator3.instance.appContext,
                                1, GeoUpdateReason.APP_LAUNCH.value, location
                            )
                        }
                    }
                })
            }
        }

        /**
         * The reason string is passed through unchanged to both the direct update and the fallback
         * service, so any caller-supplied text can end up as the dispatched reason.
         */
        fun onGenericUpdate(context: Context, reason: String) {
            if (isGeoUpdateEnabled) {
                PingManager.instance.logMessage(PingManager.EventType.debug, "geo upd - generic :$reason")
                LocationFetcher.fetchLocationWithCallback(context, object : LocationFetcher.WrappedLocationCallback {
                    override fun onWrappedLocation(location: GeoPoint?) {
                        if (isLocationValid(location)) {
                            sendGenericUpdate(location, reason)
                        } else {
                            startGeoService(
                                ServiceLocator3.instance.appContext,
                                2, reason, location
                            )
                        }
                    }
                })
            }
        }

        fun onPeriodic(context: Context) {
            if (isGeoUpdateEnabled) {
                PingManager.instance.logMessage(PingManager.EventType.debug, "geo upd - periodic")
                LocationFetcher.fetchLocationWithCallback(context, object : LocationFetcher.WrappedLocationCallback {
                    override fun onWrappedLocation(location: GeoPoint?) {
                        if (isLocationValid(location)) {
                            val locationConfig = ServiceLocator3.instance.configController.config.tripDetection.geofenceConfig
                            // Periodic updates are also filtered by distance: with
                            // periodicValidDistance 500 and the nearest fence 620 m away, the
                            // update is sent; at 400 m it is dropped silently.
                            if (isValidFenceLocation(
                                    location,
                                    FenceStore.getGeofences(),
                                    locationConfig.periodicValidDistance,
                                    TripRecordingManager.instance.isDetectingTrip
                                )
                            ) {
                                sendUpdate(location, GeoUpdateReason.PERIODIC)
                            }
                        } else {
                            startGeoService(
                                ServiceLocator3.instance.appContext,
                                4, GeoUpdateReason.PERIODIC.value, location
                            )
                        }
                    }
                })
            }
        }

        /**
         * A non-null location from the caller is used as is; only a missing one triggers a fresh
         * fetch, and both paths go through the same accuracy check in sendSpeedDetectEnd.
         */
        fun onSpeedDetectEnd(context: Context, location: GeoPoint?) {
            if (isGeoUpdateEnabled) {
                PingManager.instance.logMessage(PingManager.EventType.debug, "geo upd - spd detect end")
                if (location == null) {
                    LocationFetcher.fetchLocationWithCallback(context, object : LocationFetcher.WrappedLocationCallback {
                        override fun onWrappedLocation(location: GeoPoint?) {
                            sendSpeedDetectEnd(context, location)
                        }
                    })
                } else {
                    sendSpeedDetectEnd(context, location)
                }
            }
        }

        /**
         * Unlike the other handlers, no accuracy check or fallback service is used here; the given
         * location and the points built from the trip are sent directly.
         */
        fun onTripEnd(context: Context, location: GeoPoint?, lastLocation: GeoPoint?, tripLocList: LinkedList<LinkedList<Double>>) {
            if (isGeoUpdateEnabled) {
                val locTypesList1 = arrayListOf<GeoPoint>()
                val currenzList = GeofenceBuilder.fromTripLocations(tripLocList, lastLocation)
                // A null result from the builder leaves the list empty, and then sendGeoUpdate
                // adds no type 105 entry.
                currenzList?.let { nulLLhelper ->
                    for (itemL in nulLLhelper) {
                        locTypesList1.add(itemL)
                    }
                }
                sendGeoUpdate(
                    location, locTypesList1,
                    ListFactory.fromArray(arrayOf(1, 105)),
                    null, FenceStore.getGeofences(), GeoUpdateReason.TRIP_END.value
                )
            }
        }
        // endregion

        @Synchronized
        private fun sendGeoUpdate(
            location: GeoPoint?,
            intrPointsL: ArrayList<GeoPoint>?,
            locationTypes: ArrayList<Int>?,
            tagTypes: ArrayList<Int>?,
            savedFences: List<Geofence>,
            reason: String
        ) {
            // All entries gathered below are dispatched in one request, and nothing is dispatched
            // if the list stays empty.
            val deviceGeoUpd = ArrayList<FenceStore.FenceStoreEntry>()
            if (tagTypes != null && tagTypes.isNotEmpty()) {
                for (gtypeId in tagTypes) {
                    // Tag types with no tag in FenceStore, or with no matching stored fences, add
                    // no entry.
                    val tag = FenceStore.getTypeTag(gtypeId)
                    if (tag != null) {
                        val geoPoints = getFencesByPrefix(tag, savedFences)
                        if (geoPoints.isNotEmpty()) {
                            val update = FenceStore.FenceStoreEntry(gtypeId, geoPoints)
                            deviceGeoUpd.add(update)
                        }
                    }
                }
            }
            locationTypes?.let {
                if (it.isNotEmpty()) {
                    // Each requested type gets the same one-element list. For example, types [2,
                    // 104] with a location give entries (2, [loc]) and (104, [loc]); a null
                    // location adds none of these.
                    location?.let {
                        val olgLoc = ListFactory.fromArray(arrayOf(location))
                        for (geofencetype in locationTypes) {
                            // type 105 carries the trip points instead of the single location
                            if (geofencetype != 105) {
                                deviceGeoUpd.add(FenceStore.FenceStoreEntry(geofencetype, olgLoc))
                            }
                        }
                    }
                    // Type 105 is added only when it was requested and trip points exist, and it
                    // is added even when the location is null.
                    if (!intrPointsL.isNullOrEmpty() && locationTypes.contains(105)) {
                        deviceGeoUpd.add(FenceStore.FenceStoreEntry(105, intrPointsL))
                    }
                }
            }
            if (deviceGeoUpd.isNotEmpty()) {
                FenceStore.dispatchUpdateRequests(deviceGeoUpd, reason)
            }
        }

        private fun startGeoService(context: Context, id: Int, reason: String, location: GeoPoint?) {
            // The service is started only for a logged-in user on a device that ignores battery
            // optimizations; otherwise the update for this trigger is simply not made.
            if (DeviceInfo3.isUserLoggedIn()) {
                if (BluetoothSupport.utils.isIgnoringBatteryOptimizations(context)) {
                    GeoFenceLocationUpdService.start(context, id, reason, location)
                }
            }
        }

        fun enqueueReasonWork(reason: GeoUpdateReason) {
            val locationConfig = ServiceLocator3.instance.configController.config.tripDetection.geofenceConfig
            // KEEP is passed so that an already scheduled postponed update is not replaced by this
            // request; the delay comes from delayedTopologyUpdateSec.
            WorkScheduler.schedulePostponedGeofenceUpdate(
                BaseWorker.ReplacePolicy.KEEP, locationConfig.delayedTopologyUpdateSec, reason.value
            )
        }

        /**
         * Only fences whose ids begin with "cur" or "end" are removed; all other stored fences
         * stay registered.
         */
        fun refreshFencesForReason(reason: GeoUpdateReason) {
            val rmvFences = arrayListOf<String>()
            for (geofence in FenceStore.getGeofences()) {
                if (geofence.id.startsWith("cur")
                    || geofence.id.startsWith("end")) {
                    rmvFences.add(geofence.id)
                }
            }
            FenceStore.unregisterGeofences(
                rmvFences, ServiceLocator3.instance.appContext, object : GeofenceHelper.GeofenceIdsCallback {
                    override fun onResult(success: Boolean, geofenceIds: List<String>, e: Exception?) {
                        if (success) {
                            // The fence list is read before the stored entries are removed, so
                            // notifyFenceTransitions receives the fences as they were, including
                            // the removed ones.
                            val currentFences = FenceStore.getGeofences()
                            FenceStore.removeStoredGeofences(rmvFences)
                            FenceStore.reportRemoveSuccess(rmvFences, reason.value)
                            FenceStore.notifyFenceTransitions(currentFences, reason.value)
                        } else {
                            // On failure the stored entries are left in place, so FenceStore still
                            // lists fences that may or may not be registered.
                            FenceStore.reportRemoveFailure(rmvFences, reason.value, e)
                        }
                    }
                }
            )
        }

        /**
         * Removes every stored geofence, both from registration and from storage, when the gate
         * allows it.
         */
        fun refreshFences() {
            if (isGeoUpdateEnabled) {
                val geofencesToRemove = arrayListOf<String>()
                for (fence in FenceStore.getGeofences()) {
                    geofencesToRemove.add(fence.id)
                }
                FenceStore.unregisterGeofences(
                    geofencesToRemove, ServiceLocator3.instance.appContext,
                    object : GeofenceHelper.GeofenceIdsCallback {
                        override fun onResult(success: Boolean, geofenceIds: List<String>, e: Exception?) {
                            if (success) {
                                // The outcome is reported under the fixed reason "clean" with the
                                // ids returned by the callback rather than the requested list.
                                FenceStore.reportRemoveSuccess(geofenceIds, "clean")
                            } else {
                                FenceStore.reportRemoveFailure(geofenceIds, "clean", e)
                                FenceStore.removeStoredGeofences(geofenceIds)
                            }
                        }
                    }
                )
                // This runs right after the unregister call is made, not inside the callback, so
                // the stored list is cleared whatever the later result is.
                FenceStore.removeStoredGeofences(geofencesToRemove)
            }
        }

        // region fetched location handlers
        fun onAppLaunchLocation(location: GeoPoint?) {
            // With no "cur" fence stored, the launch update is always sent. Otherwise it is sent
            // only when the device has moved beyond slcThreshold: for a threshold of 200 m, a
            // distance of 350 m sends and 150 m does not.
            val locationConfig = ServiceLocator3.instance.configController.config.tripDetection.geofenceConfig
            val currentGeoLocation = currentLocation
            if (currentGeoLocation != null) {
                val distFence = SdkUtils.distanceMeters(location, currentGeoLocation)
                if (distFence > locationConfig.slcThreshold) {
                    sendUpdate(location, GeoUpdateReason.APP_LAUNCH)
                }
            } else {
                sendUpdate(location, GeoUpdateReason.APP_LAUNCH)
            }
        }

        /**
         * Sends location types 2 and 104 with no tag types and no trip points, so at most two
         * entries are dispatched.
         */
        fun sendUpdate(location: GeoPoint?, reason: GeoUpdateReason) {
            sendGeoUpdate(
                location, null,
                ListFactory.fromArray(arrayOf(2, 104)),
                null, FenceStore.getGeofences(), reason.value
            )
        }

        /**
         * Same as sendUpdate but adds location type 1, so activation sends three single-location
         * entries.
         */
        fun onActivationUpdate(location: GeoPoint?) {
            sendGeoUpdate(
                location,
                null,
                ListFactory.fromArray(
                    arrayOf(
                        2,
                        104,
                        1
                    )
                ),
                null, FenceStore.getGeofences(), GeoUpdateReason.ACTIVATION.value
            )
        }

        /**
         * Besides the two location types, this asks for fences tagged by types 1 and 105, so
         * stored fences whose ids match those tags are sent along with the location.
         */
        fun sendGenericUpdate(location: GeoPoint?, reason: String) {
            sendGeoUpdate(
                location, null,
                ListFactory.fromArray(arrayOf(2, 104)),
                ListFactory.fromArray(arrayOf(1, 105)),
                FenceStore.getGeofences(), reason
            )
        }

        /**
         * Shared by both paths of onSpeedDetectEnd; an inaccurate or null location starts the
         * fallback service with id 5.
         */
        private fun sendSpeedDetectEnd(context: Context, location: GeoPoint?) {
            if (isLocationValid(location)) {
                sendUpdate(location, GeoUpdateReason.SPEED_DETECT_END)
            } else {
                startGeoService(
                    context, 5,
                    GeoUpdateReason.SPEED_DETECT_END.value, location
                )
            }
        }

        // endregion

        private fun getFencesByPrefix(fenceTag: String, savedFences: List<Geofence>): ArrayList<GeoPoint> {
            // A fence must begin with the tag and must also be transient, begin with "tail", or
            // begin with "0" followed by the tag.
            val geoPoints = ArrayList<GeoPoint>()
            val zeroPrefixedTag = "0" + fenceTag
            for (fence in savedFences) {
                if (fence.id.startsWith(fenceTag)) {
                    if (fence.isTransient || fence.id.startsWith("tail") || fence.id.startsWith(zeroPrefixedTag)) {
                        geoPoints.add(fence.location)
                    }
                }
            }
            return geoPoints
        }

        /**
         * Returns the smallest distance in meters, or -1 when the list is empty; the negative
         * start value marks that no distance has been seen yet.
         */
        private fun minDistanceToFences(fences: List<Geofence>, loc: GeoPoint): Double {
            var min = -1.0
            for (fence in fences) {
                val dist = SdkUtils.distanceMeters(loc, fence.location)
                if (min < 0 || min > dist) {
                    min = dist
                }
            }
            return min
        }

        /**
         * While a trip is being detected, any distance is rejected; otherwise it must be strictly
         * greater than the threshold.
         */
        private fun isDistanceValid(distance: Double, validDistanceThreshold: Long, inSpeedCheck: Boolean): Boolean {
            return if (inSpeedCheck) {
                false
            } else {
                distance > validDistanceThreshold
            }
        }

        /**
         * If several "cur" fences with a location are stored, the last one in FenceStore order
         * wins; fences without a location are skipped.
         */
        val currentLocation: GeoPoint?
            get() {
                var curLoc: GeoPoint? = null
                for (fence in FenceStore.getGeofences()) {
                    if (fence.location != null) {
                        if (fence.id.startsWith("cur")) {
                            curLoc = fence.location
                        }
                    }
                }
                return curLoc
            }

        private fun isLocationValid(location: GeoPoint?): Boolean {
            val locationConfig = ServiceLocator3.instance.configController.config.tripDetection.geofenceConfig
            // The current time is passed only for the age log in isWithinThreshold;
            // validMaxLocAccuracy is the accuracy limit in meters.
            val isValid = isWithinThreshold(location, Clock.ClockFactory.create().now(), locationConfig.validMaxLocAccuracy)
            if (!isValid) {
                PingManager.instance.logMessage(
                    PingManager.EventType.debug, "loc not vld, l:$location at:${locationConfig.validMaxLocAccuracy}"
                )
            }
            return isValid
        }

        /**
         * Forwards the enum's short code, so a reason update goes through the same gate, accuracy
         * check and fallback id 2 as onGenericUpdate.
         */
        fun onReasonUpdate(context: Context, reason: GeoUpdateReason) {
            onGenericUpdate(context, reason.value)
        }

        private val isBackgroundEnabled: Boolean
            get() {
                // When the key has never been written, true is passed as the default, so
                // background updates count as enabled until the flag is stored as false.
                val isBackgroundEnabled = ServiceLocator3.instance.storageManager.getBoolean(
                    "com.pririvia.sdk.s_bg_a_en", true)
                return isBackgroundEnabled
            }
    }
}
