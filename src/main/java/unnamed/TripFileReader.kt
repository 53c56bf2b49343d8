/*
 * Loads a simulated trip from comma-separated lines into SimData, one location sample per line.
 * The first five fields of each line are trimmed and read as latitude, longitude, altitude,
 * accuracy and speed. Samples get synthetic timestamps one second apart, counted from the current
 * time.
 */
package unnamed

import android.text.TextUtils
import com.pririvia.simulation.data.LocationSample
import com.pririvia.simulation.data.SimData
import com.pririvia.simulation.data.SimSample
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class TripFileReader : SimDataReader {
    override fun read(stream: InputStream?, container: SimData) {
        if (stream == null)
            return
        try {
            val inputStreamReader = InputStreamReader(stream)
            val reader = BufferedReader(inputStreamReader)
            var time = System.currentTimeMillis()
            container.tripStartTime = time
            while (true) {
                // A line with fewer than five fields, or a field that is not a number, throws an
                // exception that the IOException handler does not catch.
                val line = reader.readLine() ?: break

                val items = TextUtils.split(line, ",")
                val values = DoubleArray(5)
                for (i in 0..4) {
                    val aa = items[i]
                    var s = 0
                    var e = aa.length - 1
                    var charFound = false
                    // Trims characters at or below a space from both ends. For " 12.5 ", s stops
                    // at 1 and e stops at 4, which becomes 5 after the increment, giving "12.5".
                    while (s <= e) {
                        val c = if (!charFound) aa[s] else aa[e]
                        if (!charFound) {
                            if (c <= ' ')
                                s += 1
                            else
                                charFound = true
                        } else {
                            if (c <= ' ')
                                e -= 1
                            else
                                break
                        }
                    }
                    e += 1
                    values[i] = aa.subSequence(s, e).toString().toDouble()
                }
                val latLon = doubleArrayOf(values[0], values[1])
                val sample = LocationSample()
                // Time advances before it is used, so the first sample's delta from tripStartTime
                // is 1000 ms and the second's is 2000 ms.
                time += 1000
                sample.latLon=latLon
                sample.alt=values[2]
                sample.timeTSC=time
                sample.timeTSD=time
                // The fifth field is scaled by 0.44704, so 10 becomes about 4.47. Bearing is fixed
                // at 55 for every sample.
                sample.speed=values[4].toFloat() * 0.44704f
                sample.bearing=55f
                sample.accuracy=values[3].toFloat()
                sample.deltaTimeTSC=sample.timeTSC - container.tripStartTime
                sample.deltaTimeTSD=sample.timeTSD - container.tripStartTime
                container
                        .locationsMap[sample.timeTSD] = arrayListOf<SimSample>(sample);
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

}
