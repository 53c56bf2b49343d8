/*
 * Reads a recorded trip JSON document from a stream and fills a SimData container with the trip
 * start time, detection and start points, GPS samples, driving events and device events. read()
 * parses the text once and sets the trip start time before calling parseGpsTrail and
 * parseDriveEvents, because both subtract getTripStartTime() to build delta times. Device events
 * are parsed after that and go through indexSample. Location and device-event samples are bucketed
 * in maps keyed by their TSD timestamp, where samples sharing a timestamp join one list, while
 * drive events are appended to a flat list. A JSON or date-parse error is printed and ends parsing
 * at that point, so everything added before the failure stays in the container.
 */
package unnamed

import android.location.Location
import android.location.LocationManager
import com.pririvia.simulation.data.DeviceEventSample
import com.pririvia.simulation.data.DrvEventSample
import com.pririvia.simulation.data.LocationSample
import com.pririvia.simulation.data.SimData
import com.pririvia.simulation.data.SimSample
import com.google.gson.Gson
import java.io.InputStream
import java.text.ParseException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no fields, so all results go into the container passed to each call.
 */
class TripSessionParser : SimDataReader {
    /**
     * A null stream, or a null text from the stream helper, leaves the container untouched.
     */
    override fun read(stream: InputStream?, container: SimData) {
        stream?.let {
            val data = StreamUtils.StreamHelper.readStreamText(it)
            data?.let {
                try {
                    val json = JSONObject(it)
                    json.optJSONObject("trip_session")?.let { tripSessionJson ->
                        // parse trip session fields
                        var refTime = tripSessionJson.optLong("detectionDT_TS")

                        // refTime starts as detectionDT_TS, which is 0 when absent because of
                        // optLong. A present app_ref_time object replaces it, and getLong throws
                        // if that object lacks time_since_epoch_ms, which aborts the rest of
                        // read().
                        if (tripSessionJson.has("app_ref_time")) {
                            tripSessionJson.optJSONObject("app_ref_time")?.also {
                                refTime = it.getLong("time_since_epoch_ms")
                            }
                        }
                        // This must be set before the trail and event parsers run, since every
                        // delta they store is a timestamp minus this value.
                        container.setTripStartTime(refTime)
                        tripSessionJson.optJSONArray("detectionLoc")?.also {
                            // Only the first two array elements are used, in order, and fewer than
                            // two elements throws JSONException.
                            container.setDetectLocation(GeoPoint(it.getDouble(0), it.getDouble(1)))
                        }
                        tripSessionJson.optJSONArray("startLoc")?.also {
                            container.setStartLocation(GeoPoint(it.getDouble(0), it.getDouble(1)))
                        }
                        // gps_trail is looked up on the root object, not inside trip_session, but
                        // it is only read when trip_session exists.
                        parseGpsTrail(json, container)
                        parseDriveEvents(tripSessionJson, container)
                    }
                    // device_events sits on the root object and is parsed even without
                    // trip_session. In that case the deltas use whatever start time the container
                    // already held.
                    json.optJSONArray("device_events")?.also {
                        parseDeviceEvents(it, container)
                    }


                } catch (jse: JSONException) {
                    // Printed and swallowed, so read() returns normally with a partly filled
                    // container.
                    jse.printStackTrace()
                } catch (pe: ParseException) {
                    pe.printStackTrace()
                }

            }
        }

    }

    /**
     * Uses one timestamp for both TSC and TSD, so both deltas are equal. For example, l =
     * 1,000,500 with a trip start of 1,000,000 gives deltas of 500. The sample is appended to the
     * list already stored under that TSD, or a new one-element list is created for it.
     */
    fun indexSample(data: SimData, l: Long, sample: SimSample) {
        sample.setTimeTSC(l)
        sample.setTimeTSD(l)
        //use TSC to offset from trip start
        sample.setDeltaTimeTSC(sample.getTimeTSC() - data.getTripStartTime())
        sample.setDeltaTimeTSD(sample.getTimeTSD() - data.getTripStartTime())
        if (data.getDeviceEventsMap().containsKey(sample.getTimeTSD())) {
            data.getDeviceEventsMap()[sample.getTimeTSD()]?.let {
                it.add(sample)
            }
        } else {
            data.getDeviceEventsMap().put(sample.getTimeTSD(), arrayListOf(sample))
        }
    }

    /**
     * Only latitude and longitude are set. Every other Location field keeps its default, and the
     * provider name is just a tag.
     */
    fun makeLocation(lat: Double, lon: Double): Location {

        val loc = Location(LocationManager.GPS_PROVIDER)
        loc.latitude = lat
        loc.longitude = lon

        return loc
    }

    /**
     * A null or empty array does nothing. Each element must be an object with a "type" string, and
     * types not listed below are skipped. Every handled type reads ts, timing and session_type
     * with throwing getters, so a missing key stops the remaining events through the catch in
     * read(). One Gson instance is shared by the list-valued types.
     */
    fun parseDeviceEvents(i: JSONArray?, data: SimData) {
        val gson = Gson()
        if (i != null && i.length() > 0) {
            for (j in 0..i.length() - 1) {

                var event = i.getJSONObject(j)
                event?.apply {
                    // getString throws when "type" is missing, so the safe call never sees null.
                    // Inside this block `this` is the type string, which is why `type = this`
                    // stores it, while getLong and getString still resolve to the enclosing event
                    // object.
                    getString("type")?.apply { // device event type
                        when (this) {
                            "app_state" -> {
                                val time = getLong("ts")
                                val appState = AppStateEvent(
                                    type = this, time,
                                    state = getString("state"),
                                    timing = getString("timing"),
                                    sessionType = getString("session_type")

                                )
                                indexSample(data, time, DeviceEventSample(appState))
                            }
                            "lock_state" -> {
                                val time = getLong("ts")
                                val lockState = LockStateEvent(
                                    type = this, time,
                                    state = getString("state"),
                                    timing = getString("timing"),
                                    sessionType = getString("session_type"))
                                indexSample(data,time,DeviceEventSample(lockState))
                            }
                            "screen_state" -> {
                                val time= getLong("ts")
                                val screenState = ScreenStateEvent(
                                    type= this,
                                    ts=time,
                                    state= getString("state"),
                                    timing = getString("timing"),
                                    sessionType = getString("session_type"))
                                indexSample(data,time,DeviceEventSample(screenState))
                            }
                            "charging"->{
                                val time= getLong("ts")
                                // Unlike the other state events, charging reads level and state as
                                // integers.
                                val charging = ChargingEvent(
                                    type= this,
                                    ts=time,
                                    timing = getString("timing"),
                                    sessionType = getString("session_type"),
                                    level= getInt("level"),
                                    state= getInt("state")

                                )
                                indexSample(data,time,DeviceEventSample(charging))
                            }
                            "bluetooth" -> {
                                val devices = ArrayList<BluetoothDevice3>()
                                // "devices" is required here, and getJSONArray throws if it is
                                // absent, whereas bt_scan checks for it first.
                                val btDevicesJson = getJSONArray("devices")
                                if (btDevicesJson.length() > 0) {
                                    for (i in 0..btDevicesJson.length() - 1) {
                                        val getDeviceJson = btDevicesJson.optJSONObject(i)
                                        // Each element's JSON text is deserialized by Gson, so
                                        // fields follow BluetoothDevice3's Gson mapping rather
                                        // than org.json keys.
                                        val device = gson.fromJson<BluetoothDevice3>(
                                            btDevicesJson.getString(i),
                                            BluetoothDeviceToken().type
                                        )
                                        // optString never returns null, so mac is always
                                        // overwritten with whatever the element holds under "mac".
                                        device.mac = getDeviceJson.optString("mac")//override mac address field if available
                                        devices.add(device)

                                    }
                                }
                                val time = getLong("ts")
                                // The same DeviceListPayload type is used for bt_scan. The two
                                // differ only in how their device lists are read.
                                val report = DeviceListPayload(
                                    this,
                                    time,
                                    getString("timing"),
                                    getString("session_type"),
                                    devices
                                )
                                indexSample(data, time, DeviceEventSample(report))
                            }

                            "wifi_scan" -> {
                                // update event index of wifi scan results
                                val devices = ArrayList<WifiHotspotsReport.WifiHotspot>()
                                // "hotspots" is optional. Its value is read as text and parsed
                                // into a list by Gson, and when the key is missing the report
                                // carries an empty list.
                                if (has("hotspots"))
                                    devices.addAll(
                                        gson.fromJson(
                                            getString("hotspots"),
                                            WifiHotspotListToken().type
                                        )
                                    )
                                val time = getLong("ts")
                                val reportObject = WifiHotspotsReport(
                                    this,
                                    time,
                                    getString("timing"),
                                    getString("session_type"),
                                    devices

                                )
                                indexSample(data, time, DeviceEventSample(reportObject))
                            }
                            "bt_radio" -> {
                                val time = getLong("ts")
                                // The radio state is an integer, read with getInt.
                                val radio = BtRadioEvent(
                                    type = this,
                                    ts = time,
                                    state = getInt("state"),
                                    timing = getString("timing"),
                                    sessionType = getString("session_type")

                                )
                                indexSample(data, time, DeviceEventSample(radio))
                            }
                            "bt_scan" -> {
                                //get nearby bluetooth devices as payload
                                val devices = ArrayList<BluetoothDevice3>()
                                // "devices" is optional here, and entries keep the mac Gson
                                // produced because nothing overrides it.
                                if (has("devices")) {
                                    val devicesJson = getJSONArray("devices")
                                    if (devicesJson.length() > 0) {
                                        for (i in 0..devicesJson.length() - 1) {
                                            devices.add(
                                                gson.fromJson(
                                                    devicesJson.getString(i),
                                                    BtScanDeviceToken().type
                                                )
                                            )
                                        }
                                    }
                                }
                                val time = getLong("ts")

                                val deviceReport = DeviceListPayload(
                                    this,
                                    time,
                                    getString("timing"),
                                    getString("session_type"),
                                    devices

                                )
                                indexSample(data, time, DeviceEventSample(deviceReport))
                            }
                            "connectivity" -> {
                                val time = getLong("ts")
                                var network = getString("network")
                                // When "info" is missing, or is not an object, ssid, bssid and mac
                                // all stay null.
                                var payloadObj = if (has("info"))
                                    optJSONObject("info")
                                else
                                    null

                                var ssid: String? = null
                                var bssid: String? = null
                                var mac: String? = null
                                // Inside this block optString resolves to the info object. Each
                                // present info field becomes a string, never null.
                                payloadObj?.apply {
                                    ssid = optString("ssid")
                                    bssid = optString("bssid")
                                    mac = optString("mac")
                                }
                                // By this point `this` is again the type string, not the info
                                // object.
                                val connectEvent = ConnectivityEvent(
                                    type = this,
                                    ts = time,
                                    timing = getString("timing"),
                                    sessionType = getString("session_type"),
                                    network,
                                    ssid,
                                    bssid,
                                    mac
                                )
                                indexSample(data, time, DeviceEventSample(connectEvent))
                            }
                        }

                    }
                }

            }

        }

    }

    /**
     * Each event is a positional JSON array. Index 0 is the type name and index 1 is a timestamp
     * in the pattern below, and the meaning of the remaining indices depends on the type. A
     * missing "events" key does nothing.
     */
    fun parseDriveEvents(tripSessionJson: JSONObject, data: SimData) {
        val events = tripSessionJson.optJSONArray("events")
        events?.apply {
            if (length() > 0) {
                for (i in 0..length() - 1) {
                    val eventJson = getJSONArray(i)
                    eventJson?.apply {
                        // A new formatter is built for each event. A timestamp that does not match
                        // the pattern throws ParseException, which ends drive-event parsing
                        // through the catch in read().
                        var durStrFormat =
                            DateFormatUtils.getFormatByPattern(
                                "MM-dd-yyyy,HH:mm:ss",
                                Locale.getDefault()
                            )
                        // The timestamp is parsed before the type is checked, so even an
                        // unrecognised event must carry a parseable time at index 1. A null parse
                        // result is stored as 0 below.
                        val timeTSC = durStrFormat.parse(eventJson.getString(1))?.time

                        // Type names outside this list are skipped without error.
                        when (getString(0)) {
                            "PhoneUsage" -> {
                                val sc = DrvEventSample(
                                    DrvEventSample.Type.PHONE_USE_EVENT_S
                                )
                                sc.setTimeTSC(timeTSC ?: 0)
                                sc.severity = getInt(2)
                                sc.maxSpeed = getInt(3)
                                // The layout is severity, max speed, then duration at index 4,
                                // which is scaled by 1000 (for example 12 becomes 12000), followed
                                // by start and end points at indices 5 to 8.
                                sc.duration = getInt(4) * 1000
                                sc.startLoc = makeLocation(getDouble(5), getDouble(6))
                                sc.endLoc = makeLocation(getDouble(7), getDouble(8))
                                // Drive events get only a TSC delta and are stored in a flat list,
                                // not in a timestamp map.
                                sc.setDeltaTimeTSC(sc.getTimeTSC() - data.getTripStartTime())
                                data.getDriveEvents().add(sc)

                            }
                            "ExSpeed" -> {
                                // ExSpeed inserts a min speed at index 3, so the max speed,
                                // duration and both points sit one index later than for
                                // PhoneUsage.
                                val sc: DrvEventSample = DrvEventSample(DrvEventSample.Type.SPEEDING)

                                sc.setTimeTSC(timeTSC ?: 0)
                                sc.severity = getInt(2)
                                sc.minSpeed = getInt(3)
                                sc.maxSpeed = getInt(4)
                                sc.duration = getInt(5) * 1000
                                sc.startLoc = makeLocation(getDouble(6), getDouble(7))
                                sc.endLoc = makeLocation(getDouble(8), getDouble(9))
                                sc.setDeltaTimeTSC(sc.getTimeTSC() - data.getTripStartTime())
                                data.getDriveEvents().add(sc)

                            }
                            "Turn" -> {
                                // Turn, Accel, Corner and Brake share one layout: severity 2,
                                // magnitude 3, speed 4, bearing 5, point 6 to 7, altitude 8. They
                                // have no end point or duration.
                                val sc: DrvEventSample = DrvEventSample(DrvEventSample.Type.TURN)

                                sc.setTimeTSC(timeTSC ?: 0)
                                sc.severity = getInt(2)
                                sc.magnitude = getDouble(3)
                                sc.speed = getInt(4).toFloat()
                                sc.bearing = getInt(5).toFloat()
                                sc.startLoc = makeLocation(getDouble(6), getDouble(7))
                                sc.alt = getDouble(8)
                                sc.setDeltaTimeTSC(sc.getTimeTSC() - data.getTripStartTime())
                                data.getDriveEvents().add(sc)

                            }
                            "Accel" -> {
                                val sc: DrvEventSample = DrvEventSample(DrvEventSample.Type.ACCELERATION)

                                sc.setTimeTSC(timeTSC ?: 0)
                                sc.severity = getInt(2)
                                sc.magnitude = getDouble(3)
                                sc.speed = getInt(4).toFloat()
                                sc.bearing = getInt(5).toFloat()
                                sc.startLoc = makeLocation(getDouble(6), getDouble(7))
                                sc.alt = getDouble(8)
                                sc.setDeltaTimeTSC(sc.getTimeTSC() - data.getTripStartTime())
                                data.getDriveEvents().add(sc)

                            }
                            "Corner" -> {
                                val sc: DrvEventSample = DrvEventSample(DrvEventSample.Type.CORENRING)

                                sc.setTimeTSC(timeTSC ?: 0)
                                sc.severity = getInt(2)
                                sc.magnitude = getDouble(3)
                                sc.speed = getInt(4).toFloat()
                                sc.bearing = getInt(5).toFloat()
                                sc.startLoc = makeLocation(getDouble(6), getDouble(7))
                                sc.alt = getDouble(8)

                                sc.setDeltaTimeTSC(sc.getTimeTSC() - data.getTripStartTime())

                                data.getDriveEvents().add(sc)


                            }
                            "Brake" -> {
                                val sc: DrvEventSample = DrvEventSample(DrvEventSample.Type.BRAKING)

                                sc.setTimeTSC(timeTSC ?: 0)


                                sc.severity = getInt(2)
                                sc.magnitude = getDouble(3)
                                sc.speed = getInt(4).toFloat()
                                sc.bearing = getInt(5).toFloat()
                                sc.startLoc = makeLocation(getDouble(6), getDouble(7))
                                sc.alt = getDouble(8)
                                sc.setDeltaTimeTSC(sc.getTimeTSC() - data.getTripStartTime())

                                data.getDriveEvents().add(sc)


                            }
                            "Call" -> {
                                // The Call layout is severity 2, call type 3, accessory bit mask
                                // 4, max speed 5, duration 6 (scaled by 1000), start point 7 to 8
                                // and end point 9 to 10.
                                val sc =
                                    DrvEventSample(DrvEventSample.Type.CALL_EVENT_S)
                                sc.setTimeTSC(timeTSC ?: 0)
                                sc.severity = getInt(2)
                                sc.callType = getInt(3)
                                sc.accessoryBitMask = getInt(4)
                                sc.maxSpeed = getInt(5)
                                sc.duration = getInt(6) * 1000
                                sc.startLoc = makeLocation(getDouble(7), getDouble(8))
                                sc.endLoc = makeLocation(getDouble(9), getDouble(10))
                                sc.setDeltaTimeTSC(sc.getTimeTSC() - data.getTripStartTime())
                                data.getDriveEvents().add(sc)
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * gps_trail holds parallel arrays indexed by sample position. The length of LatLongPair sets
     * the count, so each required array must be at least that long or getters throw JSONException.
     * A missing gps_trail does nothing.
     */
    fun parseGpsTrail(json: JSONObject, data: SimData) {

        // parse gps trail
        var gpsTrail = json.optJSONObject("gps_trail")

        gpsTrail?.also {
            val locPairs: JSONArray = it.getJSONArray("LatLongPair")
            val alts: JSONArray = it.getJSONArray("Alt")
            val times: JSONArray = it.getJSONArray("TimeStamp")
            // The tsd array is optional, unlike the other arrays, which are read with throwing
            // getters.
            val times2: JSONArray? = it.optJSONArray("tsd")
            val speeds: JSONArray = it.getJSONArray("SpeedMPH")
            val bearings: JSONArray = it.getJSONArray("BearingDeg")
            val accuracies: JSONArray = it.getJSONArray("AccurM")

            for (i in 0..locPairs.length() - 1) {
                val simSample = LocationSample()
                val pairsJson = locPairs.getJSONArray(i)
                simSample.setLatLon(
                    doubleArrayOf(
                        pairsJson.getDouble(0),
                        pairsJson.getDouble(1)
                    )
                )
                simSample.setAlt(alts.getDouble(i))
                simSample.setTimeTSC(times.getLong(i))
                // For example, 60 mph times 0.44704 gives about 26.82 m/s.
                simSample.speed = speeds.getDouble(i).toFloat() * 0.447040f // mph ==> m/s
                simSample.bearing = bearings.getDouble(i).toFloat()
                // getInt truncates fractional values, so an accuracy of 4.7 is stored as 4.0.
                simSample.accuracy = accuracies.getInt(i).toFloat()
                // A non-empty tsd array is indexed like the others and must be just as long. When
                // it is absent or empty, TSD falls back to the TSC timestamp.
                if (times2!= null && times2.length() > 0)
                    simSample.setTimeTSD(times2.getLong(i))
                else
                    simSample.setTimeTSD(simSample.timeTSC)
                simSample.setDeltaTimeTSC(simSample.timeTSC - data.getTripStartTime())
                simSample.setDeltaTimeTSD(simSample.timeTSD - data.getTripStartTime())
                // Samples are keyed by TSD, so two fixes with the same TSD end up in one list.
                if (data.getLocationsMap().containsKey(simSample.timeTSD)) {
                    data.getLocationsMap()[simSample.timeTSD]?.let {
                        it.add(simSample)
                    }
                } else {
                    data.getLocationsMap().put(
                        simSample.timeTSD,
                        arrayListOf<SimSample>(simSample)
                    )
                }
            }
            // check if we have a device uid here
            var phoneData: JSONObject? = it.optJSONObject("phoneData")
            // phoneData is preferred over phone_data. Within it, "id" wins over "iid", and if
            // neither key exists the container's uid is left unchanged. This block runs only when
            // gps_trail is present.
            if (phoneData == null)
                phoneData = it.optJSONObject("phone_data")
            phoneData?.also {
                if(it.has("id"))
                data.setUid(it.optString("id"))
                else if(it.has("iid"))
                    data.setUid(it.optString("iid"))
            }
        }

    }
}
