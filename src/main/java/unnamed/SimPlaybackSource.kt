/*
 * Merges the per-time sample maps of a SimData into one timeline ordered by TSD time, then by TSC
 * within a time, and replays it one sample at a time. setAndPrepare must run first: it builds
 * fullTimeline, the location list and the time-to-index map, then rebuildPlaybackTimeline picks
 * either the whole timeline or a slice bounded by two location samples chosen through setRange.
 * getNextDataSampleForPlayback advances playbackIndex through the chosen timeline, and reset
 * rewinds it.
 */
package unnamed

import com.pririvia.simulation.data.SampleHolder
import com.pririvia.simulation.data.SimData
import com.pririvia.simulation.data.SimSample
import com.pririvia.simulation.dispatcher.IDataSource

import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap
import java.util.LinkedList

class SimPlaybackSource : IDataSource {

    private var simData: SimData? = null
    /**
     * Either the very same list object as fullTimeline or a copied slice of it;
     * rebuildPlaybackTimeline reassigns it.
     */
    private var playbackTimeline = LinkedList<SimSample>()
    private val fullTimeline = LinkedList<SimSample>()
    /**
     * Location samples in ascending location-map key order; setRange indices point into this list.
     */
    private val locations = ArrayList<SimSample>()
    // first index in fullTimeline of the location sample with a given TSD time
    private val timeToIndex = HashMap<Long, Int>()
    private var playbackIndex = 0
    /**
     * Both bounds at -1 mean no range is set and the whole timeline plays.
     */
    private var rangeStart = -1
    private var rangeEnd = -1

    override fun setAndPrepare(data: SimData) {
        simData = data
        rangeStart = -1
        rangeEnd = -1
        locations.clear()
        playbackTimeline.clear()
        fullTimeline.clear()
        timeToIndex.clear()

        var idx = 0
        // The sorted set drops times present in several maps and yields them in ascending order.
        val allTimesTsd = sortedSetOf<Long>().apply {
            addAll(data.magnetMap.keys)
            addAll(data.baroMap.keys)
            addAll(data.gyrosMap.keys)
            addAll(data.accelMap.keys)
            addAll(data.locationsMap.keys)
            addAll(data.deviceEventsMap.keys)
        }

        for (timeTsd in allTimesTsd) {
            val samplesInGroup = collectSamplesAt(timeTsd)
            if (samplesInGroup.isEmpty()) continue

            for (sample in samplesInGroup) {
                fullTimeline.add(sample)
                // Only the first location sample seen for a time is recorded; for example, a group
                // at time 500 holding an accel sample at index 10 and location samples at 11 and
                // 12 maps 500 to 11.
                if (sample.type == SimSample.Type.LOCATION_SAMPLE && !timeToIndex.containsKey(sample.timeTSD)) {
                    timeToIndex[sample.timeTSD] = idx
                }
                // idx always equals fullTimeline.size after each add, so stored indices are
                // positions in fullTimeline.
                idx++
            }
        }

        val sortedLocKeys = data.locationsMap.keys.sorted()
        // The not-null assertion holds because each key is taken from the same map.
        for (k in sortedLocKeys) locations.addAll(data.locationsMap[k]!!)

        rebuildPlaybackTimeline()
    }

    /**
     * sortedWith is stable, so samples with equal TSC keep the insertion order: device events,
     * magnet, baro, gyro, accel, location.
     */
    private fun collectSamplesAt(tsd: Long): List<SimSample> {
        val samples = ArrayList<SimSample>()
        simData?.apply {
            if (deviceEventsMap.containsKey(tsd)) samples.addAll(deviceEventsMap[tsd]!!)
            if (magnetMap.containsKey(tsd)) samples.addAll(magnetMap[tsd]!!)
            if (baroMap.containsKey(tsd)) samples.addAll(baroMap[tsd]!!)
            if (gyrosMap.containsKey(tsd)) samples.addAll(gyrosMap[tsd]!!)
            if (accelMap.containsKey(tsd)) samples.addAll(accelMap[tsd]!!)
            if (locationsMap.containsKey(tsd)) samples.addAll(locationsMap[tsd]!!)
        }
        return samples.sortedWith(SampleTscComparator())
    }

    override fun setRange(start: Int, end: Int) {
        // Before setAndPrepare, or with no samples, the range is ignored.
        if (playbackTimeline.isEmpty()) return
        // Choosing the first through last location counts as no range; with 5 locations,
        // setRange(0, 4) clears the bounds.
        if (start == 0 && end == locations.size - 1) {
            rangeStart = -1
            rangeEnd = -1
        } else {
            rangeStart = start
            rangeEnd = end
        }
        rebuildPlaybackTimeline()
    }

    private fun rebuildPlaybackTimeline() {
        if (locations.isNotEmpty()) {
            if (rangeStart == -1 && rangeEnd == -1) {
                playbackTimeline = fullTimeline
            } else {
                // Both bounds must be valid indices into locations.
                val startTsd = locations[rangeStart].timeTSD
                val endTsd = locations[rangeEnd].timeTSD
                val startIdx = timeToIndex[startTsd] ?: -1
                val endIdx = timeToIndex[endTsd] ?: -1

                if (startIdx != -1 && endIdx != -1) {
                    // subList excludes endIdx, so the slice stops just before the first location
                    // sample at the end time; if either time is missing from the index, the whole
                    // timeline is used.
                    playbackTimeline = LinkedList(fullTimeline.subList(startIdx, endIdx))
                } else {
                    playbackTimeline = fullTimeline
                }
            }
        }
        // Every rebuild restarts playback from the first sample.
        playbackIndex = 0
    }

    override fun getAdditionalDuration(): Long {
        // With no range, this is the TSC time from the last location to the last timeline sample;
        // with a range, it is 0.
        return if (rangeEnd == -1 && rangeStart == -1) playbackTimeline.last().timeTSC - locations[locations.size - 1].timeTSC else 0L
    }

    override fun getDuration(): Long {
        // TSC span between the bounding locations; for locations at TSC 1000 and 4000 with no
        // range, the result is 3000.
        val density = if (rangeEnd != -1 && rangeStart != -1) locations[rangeEnd].timeTSC else locations[locations.size - 1].timeTSC
        val first = if (rangeEnd != -1 && rangeStart != -1) locations[rangeStart].timeTSC else locations[0].timeTSC
        return density - first
    }

    override fun getInitialFirstSampleOffset(): Long {
        // Needs a non-empty timeline and a non-null tripStartTime.
        return playbackTimeline[0].timeTSD - simData?.tripStartTime!!
    }

    override fun hasDataForPlayback(): Boolean = playbackTimeline.isNotEmpty()
    override fun hasLocationData(): Boolean = simData?.locationsMap?.isNotEmpty() == true
    override fun hasMagnetData(): Boolean = simData?.magnetMap?.isNotEmpty() == true
    override fun hasBaroData(): Boolean = simData?.baroMap?.isNotEmpty() == true
    override fun hasGyroData(): Boolean = simData?.gyrosMap?.isNotEmpty() == true
    override fun hasAccelData(): Boolean = simData?.accelMap?.isNotEmpty() == true
    override fun hasMainSensorData(): Boolean = hasAccelData() || (hasAccelData() && hasGyroData())

    override fun getNextDataSampleForPlayback(): SampleHolder? {
        if (playbackIndex >= playbackTimeline.size || playbackTimeline.isEmpty()) return null

        val currentSample = playbackTimeline[playbackIndex]
        var deltaTimeTscD = 0L
        if (playbackIndex + 1 < playbackTimeline.size) {
            val nextSample = playbackTimeline[playbackIndex + 1]
            // The delta is the TSD gap to the next sample; the last sample gets 0.
            deltaTimeTscD = nextSample.timeTSD - currentSample.timeTSD
        }
        playbackIndex++

        return SampleHolder(
            currentSample,
            deltaTimeTscD,
            currentSample.timeTSD - simData?.tripStartTime!!
        )
    }

    /**
     * Rewinds to the first sample of playbackTimeline; a range set by setRange is kept.
     */
    override fun reset() {
        playbackIndex = 0
    }

    /**
     * Returns the live list, so a caller's changes affect playback.
     */
    override fun getTimeLine(): LinkedList<SimSample> = playbackTimeline
    override fun getLocations(): MutableList<SimSample> = locations
    override fun getSimData(): SimData? = simData

    companion object {
    }

    /**
     * Orders samples by timeTSC only.
     */
    private class SampleTscComparator : Comparator<SimSample> {
        override fun compare(o1: SimSample, o2: SimSample) = compareValues(o1.timeTSC, o2.timeTSC)
    }
}
