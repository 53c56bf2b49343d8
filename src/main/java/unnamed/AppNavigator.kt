package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.earnix.android.drive_it.R
import io.reactivex.disposables.CompositeDisposable

/**
 * Opens the flows a screen's view model asks for and routes their activity results back.
 * The vehicle photo flow: source dialog, camera or gallery, crop, then the picture is uploaded to
 * (or deleted from) the vehicle through the vehicles repository.
 */
object AppNavigator {

    enum class Destination { VEHICLE_PHOTO }

    const val ARG_VEHICLE_ID = "vehicle_id"

    @JvmStatic
    val navigator: AppNavigator
        get() = this

    private val requests = CompositeDisposable()

    private var appContext: Context? = null

    /** The repository reports errors on the main thread, so the toast is shown at once. */
    private fun showError() {
        val context = appContext ?: return
        Toast.makeText(context, R.string.network_error_message_explanation_text, Toast.LENGTH_LONG).show()
    }

    /** Kept here: the picker holds its listener weakly. */
    private val vehiclePhotoListener = object : PhotoPicker2.ResultListener {
        override fun onImageUploaded(entityId: String, secondaryId: String?, url: String) {
            requests.add(ServiceRegistry.vehiclesStore.uploadImage(entityId, url).subscribe({}, {
                showError()
            }))
        }

        override fun onImageSelected(entityId: String, secondaryId: String?) {
            // The picker reports a delete through this call; the image id travels as secondaryId.
            requests.add(ServiceRegistry.vehiclesStore.deleteImage(entityId, secondaryId).subscribe({}, {
                showError()
            }))
        }
    }

    private object VehiclePhotoPicker :
        PhotoPicker2<VehicleData?>(FileTask.Category.VEHICLE, PhotoPicker2.CropStyle.RECTANGLE, null) {
        override fun onPhotoReady(vehicle: VehicleData?, fragment: Fragment?) {
            if (vehicle == null || fragment == null) return
            val image = vehicle.image
            showImageSourceDialog(vehicle.id, image.imageId, fragment, !image.imageUrl.isNullOrEmpty())
        }
    }

    fun navigate(destination: Destination, fragment: Fragment, args: Bundle?) {
        appContext = fragment.context?.applicationContext ?: appContext
        when (destination) {
            Destination.VEHICLE_PHOTO -> {
                val vehicleId = args?.getString(ARG_VEHICLE_ID) ?: return
                val vehicle = ServiceRegistry.vehiclesStore.getItemById(vehicleId) ?: return
                VehiclePhotoPicker.startWith(vehicle, fragment, vehiclePhotoListener)
            }
        }
    }

    /** Forward of Fragment.onActivityResult for the flows started from that fragment. */
    fun handleActivityResult(fragment: Fragment, requestCode: Int, resultCode: Int, data: Intent?) {
        VehiclePhotoPicker.onActivityResult(fragment, requestCode, resultCode, data)
    }
}
