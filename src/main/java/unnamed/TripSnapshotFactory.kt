package unnamed

import android.content.Context
import com.pririvia.sdk.model.TripType

class TripSnapshotFactory {
    companion object {

        /**
         * Fills a TripRecord from processor aggregates. The flags from trip-type detection are
         * stored as its tags.
         */
        fun buildSnapshot(coreManager: FlightSession, dataSource: EventSink2): TripRecord {
            val record = TripRecord()
            val detectionStatus: HashMap<String, Int> = HashMap<String, Int>()

            // Must run before tags is assigned, because it fills detectionStatus.
            record.tripType = detectTripType(ServiceLocator3.appContext, coreManager, dataSource, detectionStatus)

            record.tags = detectionStatus
            record.weight = coreManager.shotProcessor.averageBinIndex().toInt()
            record.bearing = coreManager.shotProcessor.averageSpeedRatio()
            record.speedAverage = coreManager.shotProcessor.maxSpeed
            record.accuracy = coreManager.shotProcessor.avgSpeedRatio
            // Counts are grouped into adjacent ranges that end at 1000.
            record.stops = coreManager.shotProcessor.sumCountBins(0, 15).toInt()
            record.transfers = coreManager.shotProcessor.sumCountBins(16, 30).toInt()
            record.waypoints = coreManager.shotProcessor.sumCountBins(31, 50).toInt()
            record.detours = coreManager.shotProcessor.sumCountBins(51, 65).toInt()
            record.unloads = coreManager.shotProcessor.sumCountBins(66, 100).toInt()
            record.votes = coreManager.shotProcessor.sumCountBins(101, 1000).toInt()

            record.altitude = coreManager.shotProcessor.bearingA.toDouble()
            record.latitude = coreManager.shotProcessor.latC
            record.longitude = coreManager.shotProcessor.lonC
            // The stored timestamp is distSumB used as an offset from the detection time.
            record.timestamp = coreManager.shotProcessor.distSumB + dataSource.detectionTimestamp()
            record.pitch = coreManager.shotProcessor.sumDistB
            record.heading = coreManager.shotProcessor.speedDiff
            // These are percentages of totalDist. For example, 30 out of 120 gives 25. A zero
            // totalDist gives NaN or Infinity.
            record.roll = (100f * coreManager.shotProcessor.sumDistBins(0, 49) / coreManager.shotProcessor.totalDist)
            record.rating = (100f * coreManager.shotProcessor.sumDistBins(50, 1000)) / coreManager.shotProcessor.totalDist
            record.retryCount = coreManager.shotProcessor.slowDistDelta.toInt()
            record.passengers = coreManager.shotProcessor.sumDistBins(0, 15).toInt()
            record.luggage = coreManager.shotProcessor.sumDistBins(16, 35).toInt()
            record.children = coreManager.shotProcessor.sumDistBins(36, 55).toInt()
            record.adults = coreManager.shotProcessor.sumDistBins(56, 75).toInt()
            record.seniors = coreManager.shotProcessor.sumDistBins(76, 1000).toInt()
            // One bin per unit from 0 to 149, the last bin collects everything from 150 up
            val timeBins = LongArray(151)
            var i = 0
            while (i < 150) {
                val next = i + 1
                timeBins[i] = coreManager.shotProcessor.sumTimeBins(i, next)
                i = next
            }
            // The last bin covers everything from 150 up to 1000.
            timeBins[150] = coreManager.shotProcessor.sumTimeBins(150, 1000)
            record.segmentIds = timeBins
            record.routeId = coreManager.shotProcessor.distDiff.toInt()
            record.tolls = coreManager.shotProcessor.totalSpan.toInt()
            record.seatCount = coreManager.shotProcessor.totalDist.toInt()
            // All four logger lookups use the same scaled distDiff point.
            val stopCnt = coreManager.shotLogger.stopCountAt(coreManager.shotProcessor.distDiff * 1000L)
            val routeCount = coreManager.shotLogger.routeCountAt(coreManager.shotProcessor.distDiff * 1000L)
            val delay = coreManager.shotLogger.delayAt(coreManager.shotProcessor.distDiff * 1000L)
            val waitTime = coreManager.shotLogger.waitTimeAt(coreManager.shotProcessor.distDiff * 1000L)
            record.stopCount = stopCnt.toInt()
            record.routeCount = routeCount.toInt()
            record.delay = delay.toInt()
            record.waitTime = waitTime.toInt()
            val startTime = coreManager.speedProcessor.startTime()
            val endTime = coreManager.speedProcessor.endTime()
            val pauseTime = coreManager.brakeProcessor.primaryCount
            val resumeTime = coreManager.brakeProcessor.secondaryCount
            val idleTime = coreManager.brakeProcessor.peakCount
            val speed = coreManager.shotProcessor.sumDistB
            record.startTime = startTime
            record.endTime = endTime
            record.pauseTime = pauseTime
            record.resumeTime = resumeTime
            record.cancelTime = idleTime
            record.speed = speed
            return record
        }

        /**
         * Returns AIRPLANE, DRIVER or BICYCLE, and records the flags in detectionStatus when it is
         * not null.
         */
        fun detectTripType(
            context: Context,
            coreManager: FlightSession,
            dataSource: EventSink2,
            detectionStatus: HashMap<String, Int>?
        ): TripType {
            var bicycle = 0
            val flightRadar = if (coreManager.speedCounter.isReached()) 1 else 0
            // AIRPLANE is only a first guess, and the bicycle check below can replace it.
            var tripType = if (flightRadar != 0) TripType.AIRPLANE else TripType.DRIVER
            detectionStatus?.put("flight", flightRadar)
            val speedRatio = coreManager.shotProcessor.avgSpeedRatio
            val speed = coreManager.shotProcessor.maxSpeed
            val travelTime = Clock.ClockFactory.create().now() - dataSource.detectionTimestamp()
            // With the defaults, this needs more than 20 minutes (1,200,000 ms), a max speed under
            // 30, and an average ratio strictly between 5 and 20.
            if (travelTime > ConfigReader2.getInt("bicycle_trip_duration_min", 20, context) * 60 * 1000 && speed < ConfigReader2.getInt("bicycle_max_speed_limit", 30, context) && speedRatio > ConfigReader2.getInt("bicycle_min_speed", 5, context) && speedRatio < ConfigReader2.getInt("bicycle_max_speed", 20, context)) {
                tripType = TripType.BICYCLE
                bicycle = 1
            }
            detectionStatus?.put("bicycle", bicycle)
            // train is always recorded as 2, and no train type is ever returned.
            detectionStatus?.put("train", 2)
            return tripType
        }
    }
}
