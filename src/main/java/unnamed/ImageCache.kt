package unnamed

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco

/**
 * The app's image cache (Fresco's pipeline): update drops what is cached for a URL that now
 * stands for a new image, and for the local copy it replaced, if any.
 */
object ImageCache {
    @JvmStatic
    fun update(url: String, localPath: String?) {
        if (!Fresco.hasBeenInitialized()) return
        val pipeline = Fresco.getImagePipeline()
        pipeline.evictFromCache(Uri.parse(url))
        if (localPath != null) {
            pipeline.evictFromCache(Uri.fromFile(java.io.File(localPath)))
        }
    }
}
