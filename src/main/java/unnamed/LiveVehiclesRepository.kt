package unnamed

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class LiveVehiclesRepository(
	storage: ListStorage,
	@JvmField val kvStorage: KeyValueStorage,
	remoteApi: RemoteApi<VehicleData>,
	dataSyncDispatcher: DataTypeChecker
) : LiveRepositoryWithItemsCache<VehicleData>(storage, remoteApi, dataSyncDispatcher) {

	override fun getEntityClass(): Class<VehicleData> {
		return VehicleData::class.java
	}

	override fun getLocalDao(): DataSource<VehicleData> {
		return JsonBodyParser(VehicleData::class.java)
	}

	/**
	 * Carries locally cached image paths onto incoming items by id, stores the list, and returns
	 * true. For example, if local vehicle "a" holds a relative path, incoming "a" takes that path
	 * instead of the remote URL. An empty incoming list keeps the cache untouched.
	 */
	override suspend fun shouldReplaceItems(incomingList: List<VehicleData>): Boolean {
		// if remote returns with no data - return value of 'false' to indicate
		// that no need to replace, since remote data is empty
		if (incomingList.isEmpty()) {
			return false
		}

		// our local cached list
		val localList = rawItems

		// if there is a local list, carry its cached image paths over to the incoming list
		if (!localList.isNullOrEmpty()) {
			// take "cached" values
			val cachedImages = mutableMapOf<String, String>()

			// first - find the cached URLs for all local items
			localList.forEach { vd ->
				vd.image?.imageUrl?.let {
					// Only relative paths count as cached copies. Absolute remote URLs are left
					// for the incoming data to replace.
					if (it.isRelativePath()) {
						cachedImages[vd.id] = vd.image.imageUrl
					}
				}
			}

			// after the collection of cached values is ready, if it is not-empty,
			// second - apply cached images URLs to the incoming remote list
			if (cachedImages.isNotEmpty()) {
				incomingList.forEach { item ->
					if (cachedImages.containsKey(item.id)) {
						val cacheUrl = cachedImages[item.id]
						// found cached, update
						item.image.setImageUrl(cacheUrl)
					}
				}
			}
		}

		// after all that, we STORE the incomingList AS CACHE and hence
		// return value of 'true'
		val saveTask = saveDataAsync(incomingList)
		// Blocks until the store finishes, so true means the list is already persisted.
		saveTask.await()

		return true
	}

	@JvmField
	val vehicleJobs: ConcurrentMap<String, BehaviorSubject<VehicleData>> = ConcurrentHashMap()

	fun getVehicle(vehicleId: String): Observable<VehicleData> {
		return observeItemById(vehicleId)
	}

	fun getVehicles(): Observable<List<VehicleData>> {
		return observeItems()
	}

	@JvmField
	val vehicleApi = VehicleApiClient()

	/**
	 * Drops the cached server answer and syncs the list again.
	 */
	fun refresh() {
		clearRemote()
		syncDataRemote(true)
	}

	/**
	 * Checks run on the io scheduler before any network call. Any DataException fails the result,
	 * which is delivered on the main thread.
	 */
	fun deleteImage(vehicleId: String, imgId: String?): Completable {
		/**
		 * extract enrollment, remove image with remote service
		 */
		return Completable.fromRunnable(Runnable {
			val enrollmentId =
				ServiceLocator3.userData.enrollmentId
			if (enrollmentId.isNullOrEmpty()) {
				throw DataException("no enrollment")
			}

			if (imgId.isNullOrEmpty()) {
				throw DataException("invalid image id")
			}

			val rc = vehicleApi.deleteVehicleImage(vehicleId, imgId, enrollmentId)
			if (!rc) {
				throw DataException("request failed")
			}

			// The local image is cleared only after the remote delete succeeds.
			updateVehicleImage(vehicleId, null)

			refresh()
		})
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.io())
	}

	fun updateVehicleImage(itemId: String, img: VehicleImage?) {
		val item = getItemById(itemId)
		// An unknown id is ignored, and nothing is published or saved.
		if (null != item) {
			// not null means we found item for id
			if (null == img) {
				// reset image data
				item.image.setImageUrl(null)
				item.image.setPrimary(false)
				item.image.setImageId(null)
			} else {
				item.setImage(img)
			}

			// update local data
			itemsSubject.onNext(rawItems)
			saveItems()
		}
	}

	fun uploadImage(vehicleId: String, url: String): Completable {
		/**
		 * extract enrollment, upload image to remote service
		 */

		/**
		 * After the upload, the local file is deleted.
		 */

		return Completable.fromRunnable(Runnable {
			val enrollmentId =
				ServiceLocator3.userData.enrollmentId
			if (enrollmentId.isNullOrEmpty()) {
				throw DataException("no enrollment")
			}

			val uploadResult = vehicleApi.uploadVehicleImage(vehicleId, enrollmentId, url)
			// Only the URL is checked. The id and flags are taken exactly as returned.
			if (uploadResult.imgUrl.isNullOrEmpty()) {
				throw DataException("request failed")
			}

			// prepare model object
			val img = VehicleImage(
				uploadResult.imgUrl,
				uploadResult.id,
				uploadResult.isPrimary,
				uploadResult.type.toString(),
				uploadResult.isSilhouette
			)

			img.setVehicleId(vehicleId)

			// store locally
			VehicleUtils.storeLocalImage(img.imageUrl, null)

			val localImage = File(url)
			// The source file is removed only after a successful upload, since a failure throws
			// above and keeps it. The delete result is ignored.
			localImage.delete()

			updateVehicleImage(vehicleId, img)

			refresh()
		})
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.io())
	}

	fun updateLicensePlate(vehicleId: String, value: String): Completable {
		// issue a call to update a/v license plate

		return Completable.fromRunnable(Runnable {
			val enrollmentId =
				ServiceLocator3.userData.enrollmentId
			if (enrollmentId.isNullOrEmpty())
				throw DataException("no enrollment")

			val rc = vehicleApi.updateLicensePlate(value, enrollmentId, vehicleId)
			// A failed update throws before any local state changes.
			if (!rc)
				throw DataException("license plate update failed")
			else {
				// if request was successful - update the data
				// obtain the vehicle object
				val vehicle = getItemById(vehicleId)
				if (vehicle != null) {
					// got non-null object
					vehicle.setLicensePlate(value)

					// publish the updated list
					itemsSubject.onNext(rawItems)

					// disk-save affected items
					saveItems()
				}
			}

			// Refresh runs even when the vehicle isn't cached locally.
			refresh()
		}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
	}

	fun updateOdometer(vehicleId: String, value: Int, timestampSec: Long): Completable {
		return Completable.fromRunnable(Runnable {
			val enrollmentId =
				ServiceLocator3.userData.enrollmentId
			if (enrollmentId.isNullOrEmpty()) {
				throw DataException("no enrollment")
			}

			// execute request, await result
			val rc = vehicleApi.updateOdometer(value, timestampSec, enrollmentId, vehicleId)
			if (!rc) {
				throw DataException("odometer update failed")
			} else {
				// success! update local data
				val vehicle = getItemById(vehicleId)
				if (vehicle != null) {
					// set mileage, set as-of-date
					vehicle.setMileage(value)
					// The same seconds value goes to the server and into local state.
					vehicle.setMileageTimestamp(timestampSec)

					// save after updates are done
					itemsSubject.onNext(rawItems)

					// disk-save affected items
					saveItems()
				}
			}

			refresh()
		}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
	}
}
