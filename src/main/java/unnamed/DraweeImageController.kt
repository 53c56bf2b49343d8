/*
 * Shows an image from a URI in a SimpleDraweeView and reports the outcome to an optional
 * ImageLoadListener. Each load stores the listener, installs a newly built controller that reuses
 * the view's old one, then points one shared retaining supplier at a new full-fetch pipeline
 * request. One controller listener serves every controller and reads the listener field only when
 * its callbacks fire.
 */
package unnamed

import android.graphics.drawable.Animatable
import android.net.Uri
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.RetainingDataSourceSupplier
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest

class DraweeImageController(@JvmField val draweeView: SimpleDraweeView) {

    /**
     * Because the field is read at callback time, a callback from an earlier load reports to
     * whichever listener the latest load installed.
     */
    private val controllerListener = object : BaseControllerListener<ImageInfo>() {
        override fun onFailure(str: String, th: Throwable) {
            super.onFailure(str, th)
            listener?.onFailure()
        }

        override fun onFinalImageSet(str: String, imageInfo: ImageInfo?, animatable: Animatable?) {
            animatable?.start()
            listener?.let {
                // Only image info with a width above zero counts as success. A missing info reports
                // failure even though loading finished.
                if (imageInfo != null && imageInfo.width > 0) {
                    it.onSuccess()
                } else {
                    it.onFailure()
                }
            }
        }
    }

    private var listener: ImageLoadListener? = null
    /**
     * Created once on first use, so every non-empty controller shares this supplier and a new load
     * only swaps the source inside it.
     */
    private val dataSourceLazy = lazy { RetainingDataSourceSupplier<CloseableReference<CloseableImage>>() }

    private val controllerBuilderLazy = lazy {
        Fresco
            .newDraweeControllerBuilder()
            .setDataSourceSupplier(null)
            .setControllerListener(controllerListener)
            .build()
    }

    /**
     * Passing true leaves the controller without a data source supplier, so it has nothing to
     * load.
     */
    fun buildController(empty: Boolean): AbstractDraweeController<*, *> {
        return Fresco
            .newDraweeControllerBuilder()
            .setOldController(draweeView.getController())
            .setDataSourceSupplier(if (empty) null else this.getDataSource())
            .setControllerListener(controllerListener)
            .build()
    }

    fun getDataSource(): RetainingDataSourceSupplier<CloseableReference<CloseableImage>> {
        return dataSourceLazy.value
    }

    fun getListener(): ImageLoadListener? {
        return this.listener
    }

    fun loadImage(uri: Uri) {
        loadImageWithListener(uri, null as ImageLoadListener?)
    }

    fun loadImageWithListener(uri: Uri, imageLoadListener: ImageLoadListener?) {
        listener = imageLoadListener

        // An empty URI string gives a controller with no supplier, yet the shared supplier below
        // is still replaced.
        draweeView.controller = buildController(uri.toString().isEmpty())

        getDataSource().replaceSupplier(
            Fresco.getImagePipeline().getDataSourceSupplier(ImageRequest.fromUri(uri), null, ImageRequest.RequestLevel.FULL_FETCH)
        )
    }

}
