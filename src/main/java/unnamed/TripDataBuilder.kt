/*
 * Turns a recorded trip held by an EventSink2 into a BaseTripData. createTripData prepares the
 * source, thins its raw track through simplifyTrack, then copies addresses, scores, sorted events,
 * kept points, their speeds and the summary fields onto the result. simplifyTrack walks every
 * sample once and keeps it when it is the first one, when speed crosses the general or minimum
 * threshold, when the heading turns by more than 15 degrees, when an event falls since the
 * previous sample, or when too long has passed since the last kept point. The transportation-mode
 * outcome is then reported under a key built from the user id and detection time.
 */
package unnamed

import com.pririvia.core.driving.helpers.BaseTripData
import com.pririvia.sdk.model.TripType
import com.pririvia.sdk.model.TripTypeHelper
import kotlin.math.abs

class TripDataBuilder {

    companion object {

        /**
         * Read again from the service locator on each access.
         */
        val eventPrefix: String
            get() = ServiceLocator3.instance.userData.userId.toString()

        // Keeps the points where the speed crosses a threshold, the heading turns sharply,
        // an event happened or too much time has passed since the last kept point.
        fun simplifyTrack(dataSource: EventSink2, points: ArrayList<GeoPoint>, speeds: ArrayList<Double>, config: ConfigSettings) {
            // If b() throws partway, eventTimes keeps the times gathered so far and simplification
            // continues with them.
            val events = dataSource.events.sortedWith(TripEventComparator())
            val eventTimes = ArrayList<Long>(events.size)
            try {
                events.forEach { event ->
                    eventTimes.add(event.b())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val coordinates = dataSource.coordinates
            val accuracies = dataSource.accuracies
            val timestamps = dataSource.timestamps
            val bearings = dataSource.bearingsDeg()
            val speedValues = dataSource.speedValues
            val speedThreshold = config.general.speedThreshold
            val minSpeed = config.algoParams.minSpeed
            // Sample 0 is always kept and resets this, so the wall-clock start never decides a
            // later interval check.
            var lastAddedTime = System.currentTimeMillis()
            var previousTime = 0L
            var previousSpeed = 0.0
            var previousBearing = 0.0
            var bearingChange = 0.0
            var previousPoint: GeoPoint? = null
            for (i in 0 until coordinates.size) {
                // Missing accuracies default to 0.0; the other arrays are indexed as if they are
                // as long as coordinates.
                val accuracy = if (accuracies.size > i) accuracies[i].toDouble() else 0.0
                val latitude = coordinates[i][0].toDouble()
                val longitude = coordinates[i][1].toDouble()
                val point = GeoPoint(latitude, longitude, accuracy, timestamps[i].toLong())
                val speed = speedValues[i].toDouble()
                val time = timestamps[i].toLong()
                val bearing = bearings[i].toDouble()
                // On the first sample the event interval becomes [time, time), which holds no
                // event.
                if (previousTime == 0L) {
                    previousTime = time
                }
                // E.g. threshold 5, previous 6, current 4 counts as crossed; the first sample
                // always counts.
                var speedCrossed = if (i != 0) {
                    val threshold = speedThreshold.toDouble()
                    (previousSpeed >= threshold && speed < threshold) || (previousSpeed < threshold && speed >= threshold)
                } else {
                    true
                }
                if (!speedCrossed) {
                    val threshold = minSpeed.toDouble()
                    speedCrossed = (previousSpeed >= threshold && speed < threshold) || (previousSpeed < threshold && speed >= threshold)
                    // Crossing minSpeed also keeps the sample before it unless that one is already
                    // the last kept point, so both sides of the crossing are stored.
                    if (speedCrossed && previousPoint != null && points.lastOrNull() !== previousPoint) {
                        points.add(previousPoint)
                        speeds.add(previousSpeed)
                    }
                }
                if (i != 0) {
                    val maxBearing = AngleUtils.bearingMax(bearing, previousBearing)
                    var minBearing = AngleUtils.bearingMin(bearing, previousBearing)
                    // With bearings 350 and 10 the gap 340 exceeds 180, the smaller becomes 370
                    // and the change is 20 degrees.
                    if (maxBearing - minBearing > 180.0) {
                        minBearing += 360.0
                    }
                    bearingChange = abs(maxBearing - minBearing)
                }
                // Half-open interval: an event exactly at the previous sample's time counts, one
                // exactly at this time waits for the next sample.
                val hasEventInInterval = eventTimes.any { previousTime <= it && it < time }
                val nearEvent = events.any { event ->
                    if (event is DurationEvent) time >= event.b() && time <= event.b() + event.f() else time >= event.b() && time <= event.b() + 2000
                }
                val maxInterval = if (nearEvent) 2000 else 10000
                // A turn of exactly 15 does not keep the point.
                if (i == 0 || speedCrossed || bearingChange > 15 || time - lastAddedTime > maxInterval || hasEventInInterval) {
                    points.add(point)
                    speeds.add(speed)
                    lastAddedTime = time
                }
                // Previous values follow every sample, not only kept ones.
                previousSpeed = speed
                previousTime = time
                previousBearing = bearing
                previousPoint = point
            }
        }

        fun createTripData(dataSource: EventSink2, config: ConfigSettings, storage: KeyValueStorage): BaseTripData {
            // Must run before coordinates and the other arrays are read.
            dataSource.prepare()
            val coordinates = dataSource.coordinates
            // Half the sample count is only an initial capacity; the lists grow as needed.
            val points = ArrayList<GeoPoint>(coordinates.size / 2)
            val speeds = ArrayList<Double>(coordinates.size / 2)
            simplifyTrack(dataSource, points, speeds, config)
            // Copied into a primitive array for setSpeedValues.
            val speedArray = DoubleArray(speeds.size)
            var index = 0
            for (element in speeds) {
                speedArray[index] = element.toDouble()
                index++
            }
            val summary = dataSource.tripRecord
            val info = dataSource.tripSummary
            val baseTripData = BaseTripData(
                info.tripId, summary.startTime,
                summary.endTime, dataSource.reason, summary.tripType
            )
            val counters = dataSource.counters
            baseTripData.setStartAddress(dataSource.startAddress, false)
            baseTripData.setEndAddress(dataSource.endAddress, false)
            baseTripData.setScores(counters.countLow, counters.buckets)
            baseTripData.setTip(dataSource.tip)
            val sortedEvents = dataSource.events.sortedWith(TripPointComparator())
            baseTripData.addEvents(sortedEvents)
            // With no kept points, locations, speeds and first location stay unset.
            if (points.size > 0) {
                baseTripData.setLocations(points)
                baseTripData.setSpeedValues(speedArray)
                baseTripData.setFirstLocation(points.first())
            }
            baseTripData.setManualTrip(dataSource.isManual)
            baseTripData.setStartTime(summary.startTime)
            baseTripData.setEndTime(summary.endTime)
            baseTripData.setConfidence(info.confidence)
            baseTripData.setLastUpdate(info.lastUpdate)
            baseTripData.setDistance(info.distance)
            baseTripData.setDuration(info.duration.toInt())
            // A confidence of exactly zero marks the trip confirmed.
            if (baseTripData.getConfidence() == 0.0f) {
                baseTripData.setConfirmed(true)
            }
            val modeId = dataSource.tripTypeId
            // A non-negative id means the mode was chosen by the user: it sets the type, marks the
            // trip uploaded and reports "usr"; otherwise the detected type stays and "app" is
            // reported.
            val changeSource = if (modeId >= 0) {
                baseTripData.setTripTypeValue(TripTypeHelper.getTransportationModeById(modeId))
                baseTripData.setUploaded(true)
                "usr"
            } else {
                "app"
            }
            // E.g. user id 42 and detected time 1000 give "42_1000".
            val tripDetectedTime = "${eventPrefix}_${baseTripData.getTripDetectedTime()}"
            val tripType: TripType = baseTripData.tripType
            TripTypeHelper.pingTransportationModeChange(tripDetectedTime, changeSource, tripType, "ok")
            return baseTripData
        }

        /**
         * Both comparators order by b() ascending; ties compare equal, so the stable sortedWith
         * keeps their original order.
         */
        class TripPointComparator : Comparator<EventWrapper> {
            override fun compare(o1: EventWrapper, o2: EventWrapper): Int {
                return o1.b().compareTo(o2.b())
            }
        }

        class TripEventComparator : Comparator<EventWrapper> {
            override fun compare(o1: EventWrapper, o2: EventWrapper): Int {
                return o1.b().compareTo(o2.b())
            }
        }
    }
}
