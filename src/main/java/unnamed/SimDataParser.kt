/*
 * Loads a recorded JSON session into SimData: trip start time, device id, a location trail, and
 * accelerometer, gyroscope and barometer series. read sets the trip start before any series is
 * parsed, because each parse method subtracts it to get delta times. Each sample is filed in its
 * type's map under its TSD timestamp, and samples that share a timestamp go into one list. A
 * JSONException anywhere stops parsing and is only printed; whatever was added before it stays in
 * the container.
 */
package unnamed

import com.pririvia.simulation.data.LocationSample
import com.pririvia.simulation.data.SensorSample
import com.pririvia.simulation.data.SimData
import com.pririvia.simulation.data.SimSample
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStream

internal class SimDataParser : SimDataReader {

    override fun read(stream: InputStream?, container: SimData) {
        // A null stream or null text ends the call and leaves the container untouched.
        val input = StreamUtils.StreamHelper.readStreamText(stream ?: return) ?: return

        try {
            // Malformed JSON throws here and is caught below, so nothing is stored.
            val file = JSONObject(input)

            var sessionData = file.optJSONObject("session_data")

            if(sessionData != null) {
                // app_ref_time.time_since_epoch_ms takes priority over detection_ts; without
                // session_data, the trip start keeps whatever value the container already held.
                if(sessionData.has("app_ref_time")) {
                    val appRef = sessionData.getJSONObject("app_ref_time")
                    container.setTripStartTime(appRef.getLong("time_since_epoch_ms"))
                } else {
                    container.setTripStartTime(sessionData.getLong("detection_ts"))
                }
            }

            // Both phoneData and phone_data keys are accepted, with phoneData preferred; in the
            // same way, id wins over iid.
            var phoneData = file.optJSONObject("phoneData")

            if(phoneData == null) {
                phoneData = file.optJSONObject("phone_data")
            }

            if (phoneData != null) {
                if (phoneData.has("id")) {
                    container.setUid(phoneData.getString("id"))
                } else if (phoneData.has("iid")) {
                    container.setUid(phoneData.getString("iid"))
                }
            }

            // The trail is required: if it is missing, a JSONException is thrown and every sensor
            // series is skipped.
            parseTrail(file, container)

            // sensors_data must exist, but each of its three series is optional and is skipped
            // when absent.
            val sensorData = file.getJSONObject("sensors_data")

            val accelData = sensorData.optJSONObject("accel")
            val gyroData = sensorData.optJSONObject("gyro")
            val baroData = sensorData.optJSONObject("baro")

            parseAccel(accelData, container)
            parseGyro(gyroData, container)
            parseBaro(baroData, container)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Reads parallel arrays where vector[i] is an x,y,z triple and timestamp[i] is its TSC; a
     * timestamp array shorter than vector throws at the first missing index.
     */
    fun parseAccel(accel: JSONObject?, data: SimData) {
        if (accel == null) return

        val accelValues = accel.getJSONArray("vector")
        val accelTSC = accel.getJSONArray("timestamp")
        val accelTSD = accel.optJSONArray("tsd")

        for (i in 0 until accelValues.length()) {

            val accelSample = FloatArray(3)
            accelSample[0] = accelValues.getJSONArray(i).getDouble(0).toFloat()
            accelSample[1] = accelValues.getJSONArray(i).getDouble(1).toFloat()
            accelSample[2] = accelValues.getJSONArray(i).getDouble(2).toFloat()

            val sSample = SensorSample(SimSample.Type.ACCEL_SAMPLE)
            sSample.setTimeTSC(accelTSC.getLong(i))
            sSample.setValues(accelSample)

            // Set simulated time; fall back to TSC when no TSD is present.
            if (accelTSD != null && accelTSD.length() > 0) {
                // An empty tsd array counts as absent, while a non-empty one must be at least as
                // long as vector.
                sSample.setTimeTSD(accelTSD.getLong(i))
            } else {
                sSample.setTimeTSD(sSample.getTimeTSC())
            }

            // Set delta times relative to the trip start
            sSample.setDeltaTimeTSC(sSample.getTimeTSC() - data.getTripStartTime())
            // For example, a trip start of 1000 with TSC 1500 and TSD 1600 gives deltas of 500 and
            // 600.
            sSample.setDeltaTimeTSD(sSample.getTimeTSD() - data.getTripStartTime())

            // Add to map (use simulated timestamp)
            if (data.getAccelMap().containsKey(sSample.getTimeTSD())) {
                //noinspection unchecked
                val list = data.getAccelMap().get(sSample.getTimeTSD()) as ArrayList<SimSample>?
                list?.add(sSample)
            } else {
                // A new timestamp starts a one-element list, and the branch above appends to an
                // existing list, so samples with duplicate timestamps are all kept.
                data.getAccelMap().put(sSample.getTimeTSD(), arrayListOf<SimSample>(sSample))
            }
        }
    }

    /**
     * Follows the same flow as parseAccel, but pressure holds one number per sample, stored as a
     * one-element FloatArray.
     */
    fun parseBaro(baro: JSONObject?, data: SimData) {
        if (baro == null) return

        val baroValues = baro.getJSONArray("pressure")
        val baroTSC = baro.getJSONArray("timestamp")
        val baroTSD = baro.optJSONArray("tsd")

        for (i in 0 until baroValues.length()) {
            val baroSample = FloatArray(1)
            baroSample[0] = baroValues.getDouble(i).toFloat()

            val sSample = SensorSample(SimSample.Type.BARO_SAMPLE)
            sSample.setTimeTSC(baroTSC.getLong(i))
            sSample.setValues(baroSample)

            // Set simulated time; fall back to TSC when no TSD is present.
            if (baroTSD != null && baroTSD.length() > 0) {
                sSample.setTimeTSD(baroTSD.getLong(i))
            } else {
                // Without tsd, TSD mirrors TSC, so the map key and both deltas follow TSC.
                sSample.setTimeTSD(sSample.getTimeTSC())
            }

            // Set delta times relative to the trip start
            sSample.setDeltaTimeTSC(sSample.getTimeTSC() - data.getTripStartTime())
            sSample.setDeltaTimeTSD(sSample.getTimeTSD() - data.getTripStartTime())

            // Add to map (use simulated timestamp)
            if (data.getBaroMap().containsKey(sSample.getTimeTSD())) {
                val list = data.getBaroMap().get(sSample.getTimeTSD()) as ArrayList<SimSample>?
                list?.add(sSample)
            } else {
                // Samples with matching timestamps share one list, just as in parseAccel.
                data.getBaroMap().put(sSample.getTimeTSD(), arrayListOf<SimSample>(sSample))
            }

        }
    }

    /**
     * Unlike the sensor parsers, this throws when trail or any of its lat_long, timestamp,
     * speed_mph or accur_m arrays is missing; only tsd is optional.
     */
    fun parseTrail(parent: JSONObject, data: SimData) {
        val trail = parent.getJSONObject("trail")

        val latLonVals = trail.getJSONArray("lat_long")
        val trailTSC = trail.getJSONArray("timestamp")
        val trailTSD = trail.optJSONArray("tsd")
        val speedVals = trail.getJSONArray("speed_mph")
        val accuracyVals = trail.getJSONArray("accur_m")

        for (i in 0 until latLonVals.length()) {
            val lSample = LocationSample()
            lSample.setType(SimSample.Type.LOCATION_SAMPLE)

            val latLon = DoubleArray(2)
            latLon[0] = latLonVals.getJSONArray(i).getDouble(0)
            latLon[1] = latLonVals.getJSONArray(i).getDouble(1)

            lSample.setLatLon(latLon)
            lSample.setTimeTSC(trailTSC.getLong(i))
            // For example, 60 mph times 0.44704 gives about 26.82 m/s.
            lSample.setSpeed(speedVals.getDouble(i).toFloat() * 0.44704f) //convert miles per hour to meters per second
            // getInt drops any fraction, so an accuracy of 7.9 is stored as 7.
            lSample.setAccuracy(accuracyVals.getInt(i))

            if (trailTSD != null && trailTSD.length() > 0) {
                lSample.setTimeTSD(trailTSD.getLong(i))
            } else {
                lSample.setTimeTSD(lSample.getTimeTSC())
            }

            // Set delta times relative to the trip start
            lSample.setDeltaTimeTSC(lSample.getTimeTSC() - data.getTripStartTime())
            lSample.setDeltaTimeTSD(lSample.getTimeTSD() - data.getTripStartTime())

            // Add to map (currently using simulated ts)
            if (data.getLocationsMap().containsKey(lSample.getTimeTSD())) {
                //noinspection unchecked
                val list = data.getLocationsMap().get(lSample.getTimeTSD()) as ArrayList<SimSample>?
                list?.add(lSample)
            } else {
                // Location samples are keyed by TSD, so two fixes with the same TSD share one
                // list.
                data.getLocationsMap().put(lSample.getTimeTSD(), arrayListOf<SimSample>(lSample))
            }
        }
    }

    /**
     * Follows the same flow as parseAccel, reading rotate_rate triples into GYRO_SAMPLE entries of
     * the gyro map.
     */
    fun parseGyro(gyro: JSONObject?, data: SimData) {
        if (gyro == null) return

        val gyroValues = gyro.getJSONArray("rotate_rate")
        val gyroTSC = gyro.getJSONArray("timestamp")
        val gyroTSD = gyro.optJSONArray("tsd")

        for (i in 0 until gyroValues.length()) {
            val gyroSample = FloatArray(3)
            gyroSample[0] = gyroValues.getJSONArray(i).getDouble(0).toFloat()
            gyroSample[1] = gyroValues.getJSONArray(i).getDouble(1).toFloat()
            gyroSample[2] = gyroValues.getJSONArray(i).getDouble(2).toFloat()

            val sSample = SensorSample(SimSample.Type.GYRO_SAMPLE)
            sSample.setTimeTSC(gyroTSC.getLong(i))
            sSample.setValues(gyroSample)

            // Set simulated time; fall back to TSC when no TSD is present.
			if (gyroTSD != null && gyroTSD.length() > 0) {
                sSample.setTimeTSD(gyroTSD.getLong(i))
            } else {
                sSample.setTimeTSD(sSample.getTimeTSC())
            }

            // Set delta times relative to the trip start
            sSample.setDeltaTimeTSC(sSample.getTimeTSC() - data.getTripStartTime())
            sSample.setDeltaTimeTSD(sSample.getTimeTSD() - data.getTripStartTime())

            // Add to map (use simulated timestamp)
            if (data.getGyrosMap().containsKey(sSample.getTimeTSD())) {
                val list = data.getGyrosMap().get(sSample.getTimeTSD()) as ArrayList<SimSample>?
                list?.add(sSample)
            } else {
                // A timestamp seen for the first time gets a new one-element list.
                data.getGyrosMap().put(sSample.getTimeTSD(), arrayListOf<SimSample>(sSample))
            }
        }
    }
}
