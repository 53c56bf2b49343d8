package unnamed

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest

/**
 * Vehicle picture helpers.
 */
object VehicleUtils {

    /**
     * Puts the picture at [url] in the image pipeline's disk cache, so that the vehicle screens
     * show it without another download. [callerContext] is handed to the pipeline as it is.
     */
    @JvmStatic
    fun storeLocalImage(url: String?, callerContext: Any?) {
        if (url.isNullOrEmpty() || !Fresco.hasBeenInitialized()) return
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), callerContext)
    }
}
