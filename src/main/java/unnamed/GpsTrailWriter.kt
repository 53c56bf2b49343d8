package unnamed

import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.util.LinkedList

/**
 * Writes a GPS trail as named JSON fields into an object the writer already has open.
 */
class GpsTrailWriter {
    val tag = "GpsTrailDumper"

    /**
     * Sections go out in a fixed order after the version, testing level and app info. The section
     * calls go to trail, which export sets to this.
     */
    fun writeDump(trail: GpsTrailWriter, dataSource: EventSink2, config: ConfigSettings, safeWriter: JsonWriter) {
        val testing = ServiceLocator3.applicationApi.testingLevel()
        safeWriter.name("format_ver").value(SdkUtils.getSdkVersion())
        safeWriter.name("testing").value(testing.toLong())
        DeviceInfo3.writeAppInfo(safeWriter)
        trail.writeSummary(safeWriter, dataSource)
        trail.writeBaroData(safeWriter, "BaroData", dataSource, config)
        trail.writeStreamingData(safeWriter, dataSource)
        trail.writeSamples(safeWriter, dataSource, config)
    }

    /**
     * Each field is its own array with one entry per sample. The arrays are written one after
     * another, so they line up only if the data source keeps its lists the same length.
     */
    fun writeSamples(writer: JsonWriter, dataSource: EventSink2, config: ConfigSettings) {
        writer.name("LatLongPair")
        writer.beginArray()
        for (pair: LinkedList<Double> in dataSource.latLongPairs()) {
            writer.beginArray()
            // Only the first two entries of each pair are written. A pair with fewer than two
            // entries throws.
            writer.value(pair[0]).value(pair[1]).endArray()
        }
        writer.endArray()
        writer.name("Alt")
        writer.beginArray()
        for (altitude: Int in dataSource.altitudes()) {
            writer.value(altitude)
        }
        writer.endArray()
        writer.name("TimeStamp")
        writer.beginArray()
        for (timestamp: Long in dataSource.timestamps()) {
            writer.value(timestamp)
        }
        writer.endArray()
        writer.name("tsd")
        writer.beginArray()
        for (tsd: Long in dataSource.tsdTimestamps()) {
            writer.value(tsd)
        }
        writer.endArray()
        writer.name("DateTime")
        writer.beginArray()
        for (dateTime: String in dataSource.dateTimes()) {
            writer.value(dateTime)
        }
        writer.endArray()
        writer.name("SpeedMPH")
        writer.beginArray()
        for (speed: Double in dataSource.speedsMph()) {
            writer.value(speed)
        }
        writer.endArray()
        writer.name("BearingDeg")
        writer.beginArray()
        for (bearing: Double in dataSource.bearingsDeg()) {
            writer.value(bearing)
        }
        writer.endArray()
        writer.name("AccurM")
        writer.beginArray()
        for (accuracy: Int in dataSource.accuraciesM()) {
            writer.value(accuracy)
        }
        writer.endArray()
        writer.name("speed_accuracy_mps")
        writer.beginArray()
        for (speedAccuracy: Float in dataSource.speedAccuracies()) {
            writer.value(speedAccuracy)
        }
        writer.endArray()
        val size = dataSource.accuraciesM().size
        // ActualSampleCount comes from the accuracy list. For example, 120 samples over 1800 s
        // gives 120 / 1800 * 3600 = 240 per hour. With a zero duration the float result is
        // infinite or NaN, which toLong turns into Long.MAX_VALUE or 0.
        val calculateSampleRate = (((size.toFloat() / dataSource.stats().durationSeconds()) * 3600.0f)).toLong()
        writer.name("ActualSampleCount").value(size).name("AvgSamplesPerHour").value(calculateSampleRate)
    }

    fun writeStreamingData(writer: JsonWriter, dataSource: EventSink2) {
        writer.name("StreamingData")
        writer.beginObject()
        // gpsDelta is always written as 0.
        writer.name("gpsDelta").value(0L)
        this.writeSensorData(writer, "AccelStreamingData", dataSource.accelStreaming())
        this.writeSensorData(writer, "GyroStreamingData", dataSource.gyroStreaming())
        this.writeSensorData(writer, "MagnetStreamingData", dataSource.magnetStreaming())
        writer.endObject()
    }

    fun writeSummary(writer: JsonWriter, dataSource: EventSink2) {
        val timestamps = dataSource.timestamps()
        writer.name("Summary")
        writer.beginObject()
        // startDT_TS and startDT are left out when there are no samples, but endDT, seconds and
        // miles are always written.
        if (timestamps.size > 0) {
            writer.name("startDT_TS").value(timestamps[0])
        }
        writer.name("detectionDT_TS").value(dataSource.detectionTimestamp())
        val dateTimes = dataSource.dateTimes()
        if (!dateTimes.isEmpty()) {
            writer.name("startDT").value(dateTimes.get(0))
        }
        writer.name("endDT").value(DateFormatUtils.formatTime(dataSource.summary().endTimestamp(), "MM-dd-yyyy,HH:mm:ss"))
        writer.name("seconds").value(dataSource.summary().seconds())
        writer.name("miles").value(Units.metersToMiles(dataSource.summary().distanceMeters()).toDouble())
        this.writeLocation("startLoc", dataSource.summary().startLocation(), writer)
        this.writeLocation("endLoc", dataSource.summary().endLocation(), writer)
        writer.endObject()
    }

    /**
     * A null location still writes the key, with an empty array. An IOException here is printed
     * and then rethrown, as in the other sections.
     */
    fun writeLocation(key: String, location: GeoPoint?, writer: JsonWriter) {
        try {
            writer.name(key).beginArray()
            location?.let { point: GeoPoint ->
                writer.value(Units.roundCoord(point.latitude)).value(Units.roundCoord(point.longitude)).value(Units.roundCoord(point.altitude))
            }
            writer.endArray()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    fun writeBaroData(writer: JsonWriter, key: String, dataSource: EventSink2, config: ConfigSettings) {
        writer.name(key)
        writer.beginObject()
        // The unit label is fixed text and does not change the pressure values written.
        writer.name("MaxBufferLen").value(config.dataCollection.barometer.baroBuffer.maxBufferLen).name("Units").value("deciPascal")
        writer.name("Data")
        writer.beginArray()
        for (deviceSensorData: DeviceSensorData in dataSource.segments()) {
            writer.beginArray()
            writer.value(deviceSensorData.timestamp).value(deviceSensorData.pressure)
            writer.endArray()
        }
        writer.endArray()
        writer.endObject()
    }

    fun writeSensorData(writer: JsonWriter, key: String, list: LinkedList<SensorItem>) {
        writer.name(key)
        writer.beginArray()
        for (sensorItem: SensorItem in list) {
            writer.beginArray()
            // Each item must hold at least three values. Each value is rounded to 5 decimal
            // places.
            writer.value(sensorItem.timestamp).value(Units.round(sensorItem.values[0], 5).toDouble()).value(Units.round(sensorItem.values[1], 5).toDouble()).value(Units.round(sensorItem.values[2], 5).toDouble()).endArray()
        }
        writer.endArray()
    }

    fun export(writer: JsonWriter, dataSource: EventSink2, config: ConfigSettings) {
        SafeJsonWriter.write("gps_trail", writer) { safeWriter: JsonWriter -> this.writeDump(this, dataSource, config, safeWriter) }
    }

}
