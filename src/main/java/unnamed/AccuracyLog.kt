/*
 * Turns Android Location fixes into compact samples and keeps them in a thread-safe list. Each
 * Sample is built by its Factory from a Location, storing the timestamp, a rounded speed and an
 * array holding accuracy, latitude and longitude, each passed through Units conversions. The log
 * renders the list either as a short text of speed and accuracy pairs or as a JSON array of
 * per-sample objects. Reads that walk the list lock it first so that concurrent add calls cannot
 * change it mid-iteration.
 */
package unnamed

import android.location.Location
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// holds gps samples taken from locations.
class AccuracyLog {
    /**
     * Synchronized wrapper: single add and size calls lock themselves, but iteration must hold the
     * list's own lock, as describe and toJson do.
     */
    val samples: MutableList<Sample> = Collections.synchronizedList(ArrayList<Sample>())

    /**
     * Immutable once built; coordinates always has three slots: index 0 is accuracy, 1 is
     * latitude, 2 is longitude.
     */
    class Sample(tstamp: Long, speed: Float, accuracy: Double, lat: Double, lon: Double) {
        val timestamp: Long = tstamp
        val coordinates: DoubleArray = DoubleArray(3)
        val speed: Float

        init {
            this.speed = Units.toMetric(speed.toDouble()).toFloat()
            coordinates[0] = Units.toMetric(accuracy)
            coordinates[1] = Units.toCoordinate(lat)
            coordinates[2] = Units.toCoordinate(lon)
        }

        fun toJson(): JSONObject {
            val json = JSONObject()
            try {
                json.put("t", timestamp)
                // Speed is passed through Units.toMetric here as well as in init, so the JSON
                // value is the stored speed converted once more.
                json.put("s", Units.toMetric(speed.toDouble()))

                val array = JSONArray()
                for (coord in coordinates) {
                    array.put(coord)
                }
                json.put("l", array)
            } catch (e: JSONException) {
                // A JSONException is only printed, so the caller still gets whatever keys were put
                // before the failure.
                e.printStackTrace()
            }

            return json
        }

        companion object Factory {
            /**
             * Speed is rounded by ElapsedClock.roundSpeed before the constructor converts it.
             */
            fun createFromLocation(location: Location): Sample {
                return Sample(
                    location.time,
                    ElapsedClock.roundSpeed(location.speed).toFloat(),
                    location.accuracy.toDouble(),
                    location.latitude,
                    location.longitude,
                )
            }
        }
    }

    fun describe(): String {
        // Checked before taking the lock, so an add racing with this check can still show up in
        // the loop below.
        if (samples.isEmpty()) {
            return "empty"
        }

        val sb = StringBuilder()
        sb.append("[")
        synchronized(samples) {
            for (sample in samples) {
                sb.append(sample.speed.toInt())
                sb.append("(")
                // accuracy value only.
                sb.append(sample.coordinates[0].toInt())
                sb.append(")")
                // Every entry, including the last, is followed by a comma, e.g. two samples give
                // "[12(5),3(8),]".
                sb.append(",")
            }
        }

        sb.append("]")

        return sb.toString()
    }

    fun toJson(): JSONArray {
        val array = JSONArray()

        synchronized(samples) {
            for (sample in samples) {
                array.put(sample.toJson())
            }
        }

        return array
    }

    fun add(location: Location?) {
        // Null locations are ignored, so size counts only real fixes.
        if (location != null) {
            samples.add(Sample.Factory.createFromLocation(location))
        }
    }

    fun size(): Int {
        return samples.size
    }
}
