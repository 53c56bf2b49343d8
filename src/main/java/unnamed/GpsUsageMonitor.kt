/*
 * Times how long location updates run under the passive provider and under any other provider. It
 * does this by pairing startSegment and endSegment calls, and each call reads the provider's
 * current name. Durations come from SystemClock.elapsedRealtime, while each segment start is also
 * logged with wall-clock time in ModeHistory. reportUsage sends the passive and active percentages
 * to PingManager once per instance. writeJson writes the algorithm settings, the passive
 * percentage and the mode history into a gps object.
 */
package unnamed

import android.location.LocationManager
import android.os.SystemClock
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.util.LinkedList
import kotlin.math.roundToInt

/**
 * Class responsible for gathering GPS providers (active/passive) usage based on time.
 */
internal class GpsUsageMonitor(private val mProvider: LocationProvider?) {

    private var activeMs = 0L

    private var passiveMs = 0L

    /**
     * Start of the current active segment in elapsedRealtime milliseconds; endSegment subtracts
     * it.
     */
    private var activeStartMs = 0L

    private var passiveStartMs = 0L

    private var reported = false

    private val modeHistory = ModeHistory()

    /**
     * A null provider makes this and endSegment no-ops, so the totals stay zero.
     */
    fun startSegment() {
        if (mProvider == null) return
        if (mProvider.getProviderName() == LocationManager.PASSIVE_PROVIDER) {
            passiveStartMs = SystemClock.elapsedRealtime()
            modeHistory.addMode(true)
        } else {
            activeStartMs = SystemClock.elapsedRealtime()
            modeHistory.addMode(false)
        }
    }

    /**
     * The provider name must match the one seen at startSegment, because the branch chosen here
     * decides which start field is subtracted.
     */
    fun endSegment() {
        if (mProvider == null) return
        if (mProvider.getProviderName() == LocationManager.PASSIVE_PROVIDER) {
            passiveMs += SystemClock.elapsedRealtime() - passiveStartMs
        } else {
            activeMs += SystemClock.elapsedRealtime() - activeStartMs
        }
    }

    fun reportUsage(){
        // Makes the report one-shot per instance, so later calls return without logging.
        if (reported) return
        reported = true

        val totalTime = activeMs + passiveMs

        val percentPassive = percentOf(passiveMs, totalTime)
        val percentActive = percentOf(activeMs, totalTime)
        PingManager.getInstance().logMessage(PingManager.EventType.gps, "active: $percentActive%, passive: $percentPassive%")
    }

    /**
     * Rounds to the nearest whole percent; for example, 1 s passive out of 3 s total gives 33.33,
     * which rounds to 33. A zero total returns 0 so roundToInt never receives the NaN from 0/0.
     */
    fun percentOf(partialTime: Long, totalTime: Long): Int =
        if (totalTime == 0L) 0 else ((partialTime.toFloat() / totalTime) * 100).roundToInt()

    fun writeJson(config: ConfigSettings, writer: JsonWriter) {
        try {
            writer.name("gps")
            writer.beginObject()
            writer.name("p").value(config.algoParams.getPassiveSetting())
            writer.name("aInt").value(config.algoParams.getActiveInterval())
            writer.name("pInt").value(config.algoParams.getPassiveInterval())
            writer.name("lInt").value(config.algoParams.getLocationInterval())
            writer.name("smpl").value(config.algoParams.getSampling())
            writer.name("acc").value(50L)

            val totalTime = activeMs + passiveMs
            writer.name("pRate").value(percentOf(passiveMs, totalTime))

            modeHistory.writeModes(writer)
            writer.endObject()
        } catch (e: IOException) {
            e.printStackTrace()
            // The IOException is rethrown after printing, so callers still see the write failure.
            throw e
        }
    }

    class ModeHistory {

        /**
         * m is p for passive or a for active, and ts is wall-clock milliseconds.
         */
        class ModeEntry(var m: String, var ts: Long)

        /**
         * Serializes access to entries between addMode and writeModes.
         */
        private val lock = Any()

        private val entries = LinkedList<ModeEntry>()

        /** Registers change true (passive) or false (active) */
        fun addMode(passive: Boolean) {
            synchronized(lock) { entries.add(ModeEntry(if (passive) "p" else "a", System.currentTimeMillis())) }
        }

        fun writeModes(writer: JsonWriter) {
            try {
                writer.name("modes")
                writer.beginArray()
                synchronized(lock) {
                    for (entry in entries) {
                        writer.beginObject()
                        writer.name("m").value(entry.m)
                        writer.name("ts").value(entry.ts)
                        writer.endObject()
                    }
                }
                writer.endArray()
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }
        }
    }

    companion object {

        private val TAG = GpsUsageMonitor::class.java.canonicalName
    }


}
