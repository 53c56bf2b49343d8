/*
 * Wraps four vehicle calls to the remote service: each method builds a fresh JSON request from the
 * shared network manager, hands it to a one-shot helper and returns that helper's result as is,
 * with no caching or retrying.
 */
package unnamed

import java.io.File

class VehicleApiClient {
    fun deleteVehicleImage(vehicleId: String, imgId: String, enrollmentId: String): Boolean {
        val req= ServiceLocator3.networkManager.createRequest(CompressionType.JSON)
        val deleter = VehicleImageDeleter(req)
        // The helper takes the enrollment id first, so the arguments are reordered here, as in the
        // calls below.
        return deleter.deleteVehicleImage(enrollmentId, vehicleId, imgId)
    }

    fun uploadVehicleImage(
        vehicleId: String,
        enrollmentId: String,
        url: String
    ): VehicleImageUploadRequest.UploadVehicleDetails {
        val req=ServiceLocator3.networkManager.createRequest(CompressionType.JSON)
        val uploader=VehicleImageUploadRequest(req)

        // The url is read as a local file path, wrapped in a File for the upload.
        return uploader.uploadVehicleImage(enrollmentId, vehicleId, File(url))
    }

    fun updateLicensePlate(licenseVal: String, enrollmentId: String, vehicleId: String): Boolean {
        val req=ServiceLocator3.networkManager.createRequest(CompressionType.JSON)
        val updater=LicensePlateApi(req)
        return updater.updateLicensePlate(enrollmentId, vehicleId, licenseVal)
    }

    fun updateOdometer(mileage: Int, timestamp: Long, enrollmentId: String, vehicleId: String): Boolean {
        val req= ServiceLocator3.networkManager.createRequest(CompressionType.JSON)
        val updater=OdometerUpdateApi(req)

        return updater.postOdometer(enrollmentId, vehicleId, mileage, timestamp)
    }
}
