/*
 * Opens the image source dialog for an avatar picker with circular crop, given a driver snapshot;
 * a null snapshot shows nothing.
 */
package unnamed

import androidx.fragment.app.Fragment

object AvatarImageLoader : PhotoPicker2<DriverSnapshot?>(FileTask.Category.AVATAR, PhotoPicker2.CropStyle.CIRCLE, null) {
    override fun onPhotoReady(snapshot: DriverSnapshot?, fragment: Fragment?) {
        snapshot?.let {
            showImageSourceDialog(
                it.driverId,
                it.cellNumber,
                fragment,
                !it.email.isNullOrEmpty(),
            )
        }
    }
}
