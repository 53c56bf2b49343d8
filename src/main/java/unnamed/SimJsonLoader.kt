/*
 * Fills a SimData container with sensor samples read from a JSON stream. read expects an object
 * whose "data" array holds entries, and each entry may carry accelerometer, gyroscope,
 * magnetometer and barometer buffers; absent buffers are skipped. Each parser turns one buffer's
 * value rows and timestamp arrays into SensorSample objects. It measures their times from the
 * container's tripStartTime and groups them by timeTSD in that sensor's map, so tripStartTime must
 * be set before read is called. A JSONException anywhere stops the whole read, but samples added
 * before it stay in the container.
 */
package unnamed

import com.pririvia.simulation.data.SensorSample
import com.pririvia.simulation.data.SimData
import com.pririvia.simulation.data.SimSample
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStream

class SimJsonLoader : SimDataReader {

    /**
     * A null stream, or text that readStreamText returns as null, leaves the container unchanged.
     */
    override fun read(stream: InputStream?, container: SimData) {
        if (stream == null) {
            return
        }
        val text = StreamUtils.StreamHelper.readStreamText(stream)
        text?.run {
            try {
                val object2 = JSONObject(this)
                val array = object2.getJSONArray("data")
                val array2 = array

                val n = array2.length()
                var i = 0
                while (i < n) {
                    val o = array2.getJSONObject(i)
                    // Entries are parsed in order, so samples from later entries are appended
                    // after earlier ones under the same timestamp key.
                    parseAccel(o.optJSONObject("accelBuffer"), container)
                    parseGyro(o.optJSONObject("gyroBuffer"), container)
                    parseMagnet(o.optJSONObject("magnetBuffer"), container)
                    parseBaro(o.optJSONObject("baroBuffer"), container)
                    ++i
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Each row of accelInG is [x, y, z] in g and is multiplied by 9.80665 to give m/s², so [0.5,
     * 0, 1] becomes [4.903325, 0, 9.80665]. TS must have at least as many entries as accelInG;
     * otherwise getLong throws and the read ends.
     */
    fun parseAccel(buffer: JSONObject?, data: SimData) {
        buffer?.run {
            val accelInG = getJSONArray("accelInG")
            val ts = getJSONArray("TS")
            var tsd: JSONArray? = null
            // The uppercase key wins when both spellings are present.
            if (has("TSD")) {
                tsd = getJSONArray("TSD")
            } else if (has("tsd")) {
                tsd = getJSONArray("tsd")
            }

            val n = accelInG.length()
            for (i in 0 until n) {
                val xyz = floatArrayOf(
                        accelInG.getJSONArray(i).getDouble(0).toFloat() * 9.80665f,
                        accelInG.getJSONArray(i).getDouble(1).toFloat() * 9.80665f,
                        accelInG.getJSONArray(i).getDouble(2).toFloat() * 9.80665f
                )
                val item = SensorSample(SimSample.Type.ACCEL_SAMPLE)
                item.timeTSC = ts.getLong(i)
                item.setValues(xyz)
                // Without a non-empty TSD array the sample reuses its TS time, so it is keyed by
                // TSC instead.
                if (tsd != null && tsd.length() > 0) {
                    item.timeTSD = tsd.getLong(i)
                } else {
                    item.timeTSD = item.timeTSC
                }
                // For example, tripStartTime 1000 and TS 1250 give deltaTimeTSC 250; a timestamp
                // before the trip start gives a negative delta.
                item.deltaTimeTSC = item.timeTSC - data.tripStartTime
                item.deltaTimeTSD = item.timeTSD - data.tripStartTime
                // Samples that share a timeTSD go into one list, so two rows stamped 1500 end up
                // as a two-element list under key 1500.
                if (data.accelMap.containsKey(item.timeTSD)) {
                    val list = data.accelMap[item.timeTSD] as ArrayList<SimSample>?
                    list?.run {
                        add(item)
                    }
                } else {
                    data.accelMap[item.timeTSD] = ListFactory.arrayListOf(item)
                }
            }
        }
    }

    /**
     * Follows the same scheme as parseAccel, but keeps only the first value of each pressure row,
     * as a one-element array with no scaling.
     */
    fun parseBaro(buffer: JSONObject?, data: SimData) {
        buffer?.run {
            val pressure = getJSONArray("pressure")
            val timeArrayTSC = getJSONArray("TS")
            var timeArrayTSD: JSONArray? = null
            if (has("TSD")) {
                timeArrayTSD = getJSONArray("TSD")
            } else if (has("tsd")) {
                timeArrayTSD = getJSONArray("tsd")
            }
            val n = pressure.length()
            for (i in 0 until n) {
                val xyz = floatArrayOf(
                        pressure.getJSONArray(i).getDouble(0).toFloat()
                )
                val item = SensorSample(SimSample.Type.BARO_SAMPLE)
                item.timeTSC = timeArrayTSC.getLong(i)
                item.setValues(xyz)
                if (timeArrayTSD != null && timeArrayTSD.length() > 0) {
                    item.timeTSD = timeArrayTSD.getLong(i)
                } else {
                    item.timeTSD = item.timeTSC
                }
                item.deltaTimeTSC = item.timeTSC - data.tripStartTime
                item.deltaTimeTSD = item.timeTSD - data.tripStartTime
                if (data.baroMap.containsKey(item.timeTSD)) {
                    val list = data.baroMap[item.timeTSD] as ArrayList<SimSample>?
                    list?.run {
                        add(item)
                    }
                } else {
                    data.baroMap[item.timeTSD] = ListFactory.arrayListOf(item)
                }
            }
        }
    }

    /**
     * Follows the same scheme as parseAccel, but stores the three rotationRate values as read,
     * without scaling.
     */
    fun parseGyro(buffer: JSONObject?, data: SimData) {
        buffer?.run {
            val rotationRate = getJSONArray("rotationRate")
            val ts = getJSONArray("TS")
            var tsd: JSONArray? = null
            if (has("TSD")) {
                tsd = getJSONArray("TSD")
            } else if (has("tsd")) {
                tsd = getJSONArray("tsd")
            }
            val n = rotationRate.length()
            for (i in 0 until n) {
                val xyz = floatArrayOf(
                        rotationRate.getJSONArray(i).getDouble(0).toFloat(),
                        rotationRate.getJSONArray(i).getDouble(1).toFloat(),
                        rotationRate.getJSONArray(i).getDouble(2).toFloat()
                )
                val item = SensorSample(SimSample.Type.GYRO_SAMPLE)
                item.timeTSC = ts.getLong(i)
                item.setValues(xyz)
                if (tsd != null && tsd.length() > 0) {
                    item.timeTSD = tsd.getLong(i)
                } else {
                    item.timeTSD = item.timeTSC
                }
                item.deltaTimeTSC = item.timeTSC - data.tripStartTime
                item.deltaTimeTSD = item.timeTSD - data.tripStartTime
                if (data.gyrosMap.containsKey(item.timeTSD)) {
                    val list = data.gyrosMap[item.timeTSD] as ArrayList<SimSample>?
                    list?.run {
                        add(item)
                    }
                } else {
                    data.gyrosMap[item.timeTSD] = ListFactory.arrayListOf(item)
                }
            }
        }
    }

    /**
     * Follows the same scheme as parseAccel, but stores the three magnitude values of each row
     * unscaled and groups them in magnetMap.
     */
    fun parseMagnet(buffer: JSONObject?, data: SimData) {
        buffer?.run {
            val magnitude = getJSONArray("magnitude")
            val ts = getJSONArray("TS")
            var tsd: JSONArray? = null
            if (has("TSD")) {
                tsd = getJSONArray("TSD")
            } else if (has("tsd")) {
                tsd = getJSONArray("tsd")
            }

            val n = magnitude.length()
            for (i in 0 until n) {
                val xyz = FloatArray(3)
                xyz[0] = magnitude.getJSONArray(i).getDouble(0).toFloat()
                xyz[1] = magnitude.getJSONArray(i).getDouble(1).toFloat()
                xyz[2] = magnitude.getJSONArray(i).getDouble(2).toFloat()
                val item = SensorSample(SimSample.Type.MAGNET_SAMPLE)
                item.timeTSC = ts.getLong(i)
                item.setValues(xyz)
                if (tsd != null && tsd.length() > 0) {
                    item.timeTSD = tsd.getLong(i)
                } else {
                    item.timeTSD = item.timeTSC
                }
                item.deltaTimeTSC = item.timeTSC - data.tripStartTime
                item.deltaTimeTSD = item.timeTSD - data.tripStartTime
                if (data.magnetMap.containsKey(item.timeTSD)) {
                    val list = data.magnetMap[item.timeTSD] as ArrayList<SimSample>?
                    list?.run {
                        add(item)
                    }
                } else {
                    data.magnetMap[item.timeTSD] = ListFactory.arrayListOf(item)
                }
            }
        }
    }

}
