package unnamed

import com.google.gson.stream.JsonWriter

import java.io.IOException

/**
 * Writes a location report through a Gson JsonWriter. Each stored record is JSON text; records
 * kept encrypted on the device are decrypted (encryptor created on first use) before writing.
 */
class LocationReportWriter {

    private var encryporAPI: StringEncryptor? = null

    fun beginRecord(writer: JsonWriter, recordNumber: Long) {
        writer.beginObject()
        writeHeaderFields(writer, recordNumber)
    }

    fun writeHeaderFields(writer: JsonWriter, recordNumber: Long) {
        DeviceInfo3.writeAppInfo(writer)
        // The format version field carries the SDK version.
        writer.name(JSON_FORMAT_VER).value(SdkUtils.getSdkVersion())
        writer.name(JSON_SERIAL_NUMBER).value(recordNumber)
    }

    fun beginNamedArray(writer: JsonWriter, keyName: String) {
        writer.name(keyName)
        writer.beginArray()
    }

    /**
     * An IOException is printed and rethrown, so callers see the failure.
     */
    fun writeUserLocations(writer: JsonWriter, list: List<UserLocation>) {
        try {
            beginNamedArray(writer, JSON_USER_LOCATIONS)
            for (location in list) {
                writer.jsonValue(
                    if (location.isEncrypted()) getEncryptor().decrypt(location.getValue()) else location.getValue()
                )
            }
            endUserLocations(writer)
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Writes into whatever array is already open; no array is begun or ended here.
     */
    fun writeEncryptedValues(writer: JsonWriter, list: List<ReportValue>) {
        try {
            for (value in list) {
                writer.jsonValue(
                    if (value.isEncrypted()) getEncryptor().decrypt(value.getValue()) else value.getValue()
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun endUserLocations(writer: JsonWriter) {
        writer.endArray()
    }

    /**
     * Unlike writeEncryptedValues above, this propagates IOException to the caller.
     */
    @Throws(IOException::class)
    fun finishAndClose(writer: JsonWriter) {
        writer.endObject()
        writer.close()
    }

    /**
     * The ping manager's encryptor, the one that wrote the records, taken once and reused.
     * Creation is not synchronized.
     */
    private fun getEncryptor(): StringEncryptor {
        if (encryporAPI == null) {
            encryporAPI = PingManager.getInstance().getEncoder()
        }
        return encryporAPI!!
    }

    companion object {
        // Locations report
        private const val JSON_FORMAT_VER = "format_ver"
        private const val JSON_SERIAL_NUMBER = "serial_number"
        private const val JSON_USER_LOCATIONS = "user_locations"
    }
}
