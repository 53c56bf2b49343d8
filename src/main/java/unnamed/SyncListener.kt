/*
 * Callbacks for vehicle sync: start, per-vehicle items and results, progress, completion or error.
 */
package unnamed

interface SyncListener {
    fun onStart()
    fun onItem(vehicleId: String, plate: String?, index: Int, synced: Boolean)
    fun onProgress(progress: Int)
    fun onResult(vehicleId: String, result: List<VehicleData>, hasError: Boolean)
    fun onComplete()
    fun onError()
}
