package unnamed

import com.google.gson.stream.JsonWriter

import java.io.IOException

/**
 * Writes a location report through a Gson JsonWriter. Values flagged as encrypted pass through an
 * encryptor created on first use.
 */
class LocationReportWriter {

    private var encryporAPI: EncryptorApi? = null

    fun beginRecord(writer: JsonWriter, recordNumber: Long) {
        writer.n()
        writeHeaderFields(writer, recordNumber)
    }

    fun writeHeaderFields(writer: JsonWriter, recordNumber: Long) {
        DeviceInfo3.writeAppInfo(writer)
        // The format version field carries the SDK version.
        writer.j0(JSON_FORMAT_VER).M0(SdkUtils.getSdkVersion())
        writer.j0(JSON_SERIAL_NUMBER).value(recordNumber)
    }

    fun beginNamedArray(writer: JsonWriter, keyName: String) {
        writer.j0(keyName)
        writer.h()
    }

    /**
     * An IOException is printed and not rethrown, so callers see no failure.
     */
    fun writeUserLocations(writer: JsonWriter, list: List<UserLocation>) {
        try {
            beginNamedArray(writer, JSON_USER_LOCATIONS)
            for (location in list) {
                writer.h0(
                    if (location.isEncrypted()) getEncryptor().encrypt(location.getValue()) else location.getValue()
                )
            }
            endUserLocations(writer)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes into whatever array is already open; no array is begun or ended here.
     */
    fun writeEncryptedValues(writer: JsonWriter, list: List<ReportValue>) {
        try {
            for (value in list) {
                writer.h0(
                    if (value.isEncrypted()) getEncryptor().encrypt(value.getValue()) else value.getValue()
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun endUserLocations(writer: JsonWriter) {
        writer.s()
    }

    /**
     * Unlike the writers above, this propagates IOException to the caller.
     */
    @Throws(IOException::class)
    fun finishAndClose(writer: JsonWriter) {
        writer.y()
        writer.close()
    }

    /**
     * Built once from the install and constant ids, then reused. Creation is not synchronized.
     */
    private fun getEncryptor(): EncryptorApi {
        if (encryporAPI == null) {
            encryporAPI = EncryptorImpl(
                SdkUtils.getInstallId(), SdkUtils.getConstantId()
            )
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
