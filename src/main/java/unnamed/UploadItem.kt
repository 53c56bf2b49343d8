package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One file in the upload metadata batch and in the S3 upload headers: its name and MD5, the
 * installation id, driver GUID, app version, the trip time in the file name and the file type.
 */
class UploadItem(
    @SerializedName("name") val name: String,
    @SerializedName("md5") val md5: String?,
    @SerializedName("iid") val iid: Int,
    @SerializedName("driver_guid") val guid: String,
    @SerializedName("app_ver") val appVersion: String,
    @SerializedName("trip_ts") val tripTs: Long,
    @SerializedName("file_type") val type: String,
) {
    companion object {
        private val TRIP_TS = Regex("_t_(\\d+)")

        @JvmStatic
        fun from(md: FileMetadata, userData: DriverPrefs): UploadItem {
            val name = md.fileName ?: ""
            val ts = TRIP_TS.find(name)?.groupValues?.get(1)?.toLongOrNull() ?: md.timestamp
            val type = DrivingFileManager.DrivingFileType.values().firstOrNull { name.contains(it.name) }
                ?.name?.lowercase() ?: "unknown"
            return UploadItem(
                name, md.md5, userData.userId, userData.driverGuid ?: "",
                DeviceInfo3.readVersionName(ServiceLocator3.appContext) ?: "", ts, type
            )
        }
    }
}
