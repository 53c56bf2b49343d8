package unnamed

import android.graphics.drawable.Animatable
import android.net.Uri
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest

class DraweeImageController(@JvmField val draweeView: SimpleDraweeView) {

    private val controllerListener = object : le<m41>() {
        override fun f(str: String, th: Throwable) {
            super.f(str, th)
            listener?.onFailure()
        }

        override fun d(str: String, imageInfo: m41?, animatable: Animatable?) {
            animatable?.start()
            listener?.let {
                // Only image info with c() above zero counts as success. A missing info reports
                // failure even though loading finished.
                if (imageInfo != null && imageInfo.c() > 0) {
                    it.onSuccess()
                } else {
                    it.onFailure()
                }
            }
        }
    }

    private var listener: ImageLoadListener? = null
    private val dataSourceLazy = lazy { xe2<cq<zp>>() }

    private val controllerBuilderLazy = lazy {
        ks0
            .g()
            .B(null)
            .A(controllerListener)
            .c()
    }

    fun buildController(empty: Boolean): o<*, *> {
        return ks0
            .g()
            .b(draweeView.getController())
            .B(if (empty) null else this.getDataSource())
            .A(controllerListener)
            .c()
    }

    fun getDataSource(): xe2<cq<zp>> {
        return dataSourceLazy.getValue()
    }

    fun getListener(): ImageLoadListener? {
        return this.listener
    }

    fun loadImage(uri: Uri) {
        loadImageWithListener(uri, null as ImageLoadListener?)
    }

    fun loadImageWithListener(uri: Uri, imageLoadListener: ImageLoadListener?) {
        // Each load replaces the listener, so a previous load's listener is no longer notified.
        listener = imageLoadListener

        // An empty URI string gives a controller with no data source.
        draweeView.controller = buildController(uri.toString().isEmpty())

        // The data source is created lazily once and reused for every later load.
        getDataSource().b(
            ks0.a().l(ImageRequest.fromUri(uri), null, ImageRequest.RequestLevel.FULL_FETCH)
        )
    }

}
