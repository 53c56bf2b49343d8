/*
 * Keeps a rolling trail of location fixes in a TripDataSource as parallel lists: lat/long pairs,
 * altitudes, timestamps, speeds, bearings and accuracies, all read by the same index. addSample
 * writes each fix and counts samples, and remembers the count at the latest fix at driving speed.
 * trimSamples later uses that count to call removeOldest once for each sample added after that
 * point. The query methods search the timestamp list and then read the other lists at the matching
 * indices. Most methods hold the private lock; removeOldSamples, findClosestIndex, findIndexRange
 * and clampedDifference do not.
 */
package unnamed

import android.location.Location
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class LocationTrail(private val dataSource: TripDataSource, private val configData: ConfigSettings) {

    /**
     * Counts every addSample call and is never reduced, not even by trimSamples.
     */
    var sampleCount : Long = 0
    /**
     * The value of sampleCount just after the most recent driving-speed fix; it stays 0 until one
     * arrives.
     */
    var drivingSampleCount : Long = 0
    private val lock = Any()


    fun addSample(location: Location, timestamp: Long, elapsedMillis: Long, speed: Float)
    {
        synchronized(lock) {
            val latitude: Double = location.latitude
            val longitude: Double = location.longitude
            val altitude: Double = location.altitude
            val bearing = location.bearing
            val accuracy = location.accuracy
            // Speed accuracy is only read on API 26 and later, and only when the fix has it;
            // otherwise -1 is stored.
            val speedAccuracy = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (location.hasSpeedAccuracy()) {
                    location.speedAccuracyMetersPerSecond
                } else {
                    -1f
                }
            } else {
                -1f
            }

            // Holds a two-element [latitude, longitude] pair, rounded by roundCoordinate; every
            // reader indexes it with [0] and [1].
            val latlong = LinkedList<Double>()
            latlong.clear()
            latlong.add(NumberUtils.roundCoordinate(latitude))
            latlong.add(NumberUtils.roundCoordinate(longitude))

            dataSource.addLatLongPair(latlong)
            dataSource.setAltitude(altitude.toInt())
            dataSource.setTimestamp(timestamp)
            dataSource.setSecondaryTimestamp(elapsedMillis)

            dataSource.setFormattedTime(DateFormatUtils.formatTime(timestamp, "MM-dd-yyyy,HH:mm:ss"))

            dataSource.setSpeed(NumberUtils.round(speed, 1))
            dataSource.setBearing(NumberUtils.round(bearing, 1))

            dataSource.setAccuracy(accuracy.toInt())
            dataSource.setSpeedAccuracy(speedAccuracy)

            // The threshold is scaled before comparing. For example, a threshold of 20 gives a
            // cutoff of about 12.43, so a speed of 13 counts as driving.
            if (speed >= (configData.general.drivingSpeedThreshold * 0.621371f)) {
                // This stores the count including the current sample. Example: if sampleCount is
                // 2, this sets 3, which matches sampleCount after the increment below.
                drivingSampleCount = sampleCount + 1
            }

            sampleCount += 1
        }
    }

    fun removeOldSamples(timestamp: Long) {

        // The cutoff is one minute before timestamp. For example, 120000 gives 60000.
        val olderLocationTimeDiff = timestamp - TimeUnit.MINUTES.toMillis(1L)

        val purgable = LinkedList<TripSegment>()
        for (segment in dataSource.segments) {
            // The loop stops at the first segment inside the window, so it assumes segments are
            // ordered oldest first. With timestamps 10000, 50000, 70000, 30000 and a cutoff of
            // 60000, only the first two are purged.
            if (segment.timestamp >= olderLocationTimeDiff) {
                break
            }
            purgable.add(segment)
        }
        dataSource.segments.removeAll(purgable)
    }

    fun trimSamples() {
        synchronized(lock) {
            // Example: with 10 samples and the last driving fix at 7, removeOldest runs 3 times.
            // Neither counter is changed.
            val numberOfRedundantDrivingSamples = clampedDifference(sampleCount, drivingSampleCount)
            for (i in 0 until numberOfRedundantDrivingSamples) {
                dataSource.removeOldest()
            }
        }
    }

    /**
     * Returns fixes from the oldest index up to the newest index found by findIndexRange, in
     * ascending index order. With timestamps [100,200,300,400], newer 350 and older 150, the range
     * is [2,0], so indices 0, 1 and 2 are returned.
     */
    fun getLocationsBetween(newerLocationTime: Long, olderLocationTime: Long): List<SimpleLocation> {
        val locationsBetweenTimes = LinkedList<SimpleLocation>()

        synchronized(lock) {
            val trailTimestamps = dataSource.timestamps
            val range = findIndexRange(trailTimestamps, newerLocationTime, olderLocationTime)
            if (range != null) {
                val start = range[0]
                val end = range[1]
                // If either bound was not found (-1) or the range is inverted, the result is an
                // empty list.
                if ((start >= 0 && end >= 0) && (end <= start)) {
                    var index = end
                    while (true) {
                        val centerPoint = dataSource.latLongPairs[index]
                        val latitude = centerPoint[0]
                        val longitude = centerPoint[1]
                        val speed = dataSource.speeds[index].toFloat()
                        val accuracy = dataSource.accuracies[index].toFloat()
                        val timeStamp = dataSource.timestamps[index].toLong()
                        val latLng = SimpleLocation(latitude, longitude, speed, accuracy, timeStamp)
                        locationsBetweenTimes.add(latLng)

                        if (index == start) {
                            break
                        }

                        index ++
                    }
                }
            }
        }
        return locationsBetweenTimes
    }

    /**
     * This locks both the instance monitor and the private lock. It returns null when the search
     * time is not positive, the trail is empty, or the index falls outside latLongPairs.
     */
    @Synchronized
    fun getLocationAt(searchTimeStamp: Long): GeoLocation? {
        synchronized(lock) {
            val closestIndex = findClosestIndex(searchTimeStamp, dataSource.timestamps)
            if (closestIndex in dataSource.latLongPairs.indices) {
                val centerPoint = dataSource.latLongPairs[closestIndex]
                val latitude = centerPoint[0]
                val longitude = centerPoint[1]
                val altitude = dataSource.altitudes[closestIndex].toDouble()
                return GeoLocation(latitude, longitude, altitude)
            }
        }
        return null
    }

    fun getSampleRate(): Float =
        synchronized(lock) {
            val timestampsCount = dataSource.timestamps.size
            var sampleRate = 0f

            if (dataSource.timestamps.size > 2) {
                // The span is last minus first, so timestamps are assumed to be ascending.
                val timeDiffInMillis = dataSource.timestamps.last - dataSource.timestamps.first
                if (timeDiffInMillis > 0) {
                    // The span divided by the count is integer division on Long, and the count is
                    // of samples, not intervals. Example: 5 stamps over 4000 ms gives 800 ms,
                    // which is 1.25 per second before rounding to one decimal.
                    sampleRate = NumberUtils.round((1000f / (timeDiffInMillis / timestampsCount)), 1).toFloat()
                }
            }
            sampleRate
        }


    /**
     * This is a linear scan that returns -1 for a non-positive search time or an empty list. On a
     * tie the earlier index is kept, because the comparison is strict. Example: [100,200,300]
     * searched at 250 gives index 1.
     */
    fun findClosestIndex(searchTimeStamp: Long, trailTimeStampsList: LinkedList<Long>): Int {
        var closestIndex = -1
        if (searchTimeStamp > 0) {
            // Starting at Integer.MAX_VALUE means a timestamp that is that many milliseconds or
            // more away is never chosen.
            var closeTimeDifference = Integer.MAX_VALUE.toLong()
            var currentIndex = -1
            for (timeStamp in trailTimeStampsList) {
                currentIndex += 1

                val timeDifference = Math.abs(timeStamp - searchTimeStamp)
                if (closeTimeDifference > timeDifference) {
                    closeTimeDifference = timeDifference
                    closestIndex = currentIndex
                }
            }
        }
        return closestIndex
    }

    /**
     * Returns at most 3 fixes, newest first. The newest is always taken; going back through older
     * fixes, each one is taken only if it is at least 50 m from the last fix taken.
     */
    fun getRecentSamples(): ArrayList<ParcelableLocation>
    {
        synchronized(lock) {
            val approxSamplesCount = 3
            val locations = ArrayList<ParcelableLocation>(approxSamplesCount)

            val size = dataSource.latLongPairs.size
            // The loop stops before index 0; the first fix is handled separately below.
            for (index in size - 1 downTo 1) {
                val centerPoint = dataSource.latLongPairs[index]
                if (locations.isEmpty()) {
                    val latitude = centerPoint[0]
                    val longitude = centerPoint[1]
                    val speed = dataSource.speeds[index].toFloat()
                    // A missing bearing is stored as 0.
                    val bearing = (dataSource.bearings[index] ?: 0f).toDouble()
                    val timeStamp = dataSource.timestamps[index]
                    locations.add(ParcelableLocation(latitude, longitude, speed, bearing, timeStamp))
                } else {
                    val latitude = centerPoint[0]
                    val longitude = centerPoint[1]
                    // Distance is measured from the last accepted location, not from the sample
                    // just before this one in the list.
                    val distance = GeoUtils.distanceMeters(GeoLocation(latitude, longitude), locations[locations.size - 1].toLatLng())
                    if (distance >= 50.0) {
                        val latitude1 = centerPoint[0]
                        val longitude1 = centerPoint[1]
                        val speed1 = dataSource.speeds[index].toFloat()
                        val bearing1 = (dataSource.bearings[index] ?: 0f).toDouble()
                        val timeStamp1 = dataSource.timestamps[index]
                        locations.add(ParcelableLocation(latitude1, longitude1, speed1, bearing1, timeStamp1))
                    }
                }

                if (locations.size == approxSamplesCount) {
                    break
                }
            }

            // Whenever fewer than 3 fixes were collected, the first fix is appended without a
            // distance check. A one-element trail therefore returns that single fix, and an empty
            // trail returns an empty list.
            if (size > 0 && (locations.size < approxSamplesCount)) {
                val center = dataSource.latLongPairs.peekFirst()
                val latitude = center[0]
                val longitude = center[1]
                val speed = dataSource.speeds.peekFirst().toFloat()
                val bearing = (dataSource.bearings.peekFirst() ?: 0f).toDouble()
                val timeStamp = dataSource.timestamps.peekFirst()
                locations.add(ParcelableLocation(latitude, longitude, speed, bearing, timeStamp))
            }
            return locations
        }
    }

    /**
     * Scans from newest to oldest. It returns [last index with timestamp <= newerLocationTime,
     * last index with timestamp <= olderLocationTime], with -1 for a bound that no timestamp
     * meets. It returns null only for an empty list.
     */
    fun findIndexRange(trailTimeStampsList: LinkedList<Long>, newerLocationTime: Long, olderLocationTime: Long): LinkedList<Int>? {
        val list : LinkedList<Int>?
        val size = trailTimeStampsList.size
        if (size > 0) {
            var newestTimeIndex = -1
            var oldestTimeIndex = -1

            var currentIndex = size - 1

            while (currentIndex > -1) {
                // Each indexed get on a LinkedList walks the list, so this scan grows
                // quadratically with the trail length.
                if (newestTimeIndex < 0 && trailTimeStampsList[currentIndex] <= newerLocationTime) {
                    newestTimeIndex = currentIndex
                }
                if (oldestTimeIndex < 0 && trailTimeStampsList[currentIndex] <= olderLocationTime) {
                    oldestTimeIndex = currentIndex
                }

                if (newestTimeIndex >= 0 && oldestTimeIndex >= 0) {
                    break
                }

                currentIndex --
            }
            list = LinkedList<Int>()
            list.add(newestTimeIndex)
            list.add(oldestTimeIndex)
        } else {
            list = null
        }
        return list
    }

    /**
     * subList is start-inclusive and end-exclusive and throws on out-of-range indices. It returns
     * a view backed by the data source's list, and the lock is held only while the view is
     * created, not while it is read.
     */
    fun getAccuracyRange(start: Int, end: Int): List<Int> = synchronized(lock) { dataSource.accuracies.subList(start, end) }
    fun getAccuracies(): LinkedList<Int> = synchronized(lock) { dataSource.accuracies }
    fun getAltitudes(): LinkedList<Int> = synchronized(lock) { dataSource.altitudes }
    /**
     * These getters return the data source's list references; callers read them outside the lock.
     */
    fun getLatLongPairs(): LinkedList<LinkedList<Double>> = synchronized(lock) { dataSource.latLongPairs }
    fun getSpeeds(): LinkedList<Double> = synchronized(lock) { dataSource.speeds }

    fun getLatLongRange(start: Int, end: Int): List<LinkedList<Double>> =  synchronized(lock) {dataSource.latLongPairs.subList(start, end)}
    fun getSpeedRange(start: Int, end: Int): List<Double> =  synchronized(lock) {dataSource.speeds.subList(start, end)}
    fun getTimestampRange(start: Int, end: Int): List<Long> =  synchronized(lock) {dataSource.timestamps.subList(start, end)}
    fun getSecondaryTimestampRange(start: Int, end: Int): List<Long> =  synchronized(lock) {dataSource.secondaryTimestamps.subList(start, end)}

    fun getTimestamps(): LinkedList<Long> = synchronized(lock) {dataSource.timestamps}
    fun getSecondaryTimestamps(): LinkedList<Long> = synchronized(lock) {dataSource.secondaryTimestamps}

    /**
     * The trail's duration in whole seconds: from its first fix, or from startElapsed (seconds of
     * elapsed realtime, the stop detector's start) when that is later, to its last fix. 0 for an
     * empty trail.
     */
    fun buildTrail(startElapsed: Long): Long = synchronized(lock) {
        val times = dataSource.secondaryTimestamps
        if (times.isEmpty()) return 0L
        // startElapsed is converted from seconds to milliseconds. Example: startElapsed 10 with
        // first 8000 and last 70000 starts at 10000 and yields 60 seconds.
        val start = maxOf(times.first, TimeUnit.SECONDS.toMillis(startElapsed))
        // Clamps to 0 when startElapsed is later than the last fix.
        maxOf(0L, TimeUnit.MILLISECONDS.toSeconds(times.last - start))
    }

    /**
     * Returns the first value minus the second when the first is larger, and 0 otherwise, so
     * trimming never gets a negative count.
     */
    fun clampedDifference(nnActualSampleCount: Long, nnActualSampleCountBeforeLastDrivingSpeed: Long): Long {
        return if (nnActualSampleCount > nnActualSampleCountBeforeLastDrivingSpeed) nnActualSampleCount - nnActualSampleCountBeforeLastDrivingSpeed else 0
    }

    companion object
}
