package ai.driveway.insurance.ui.activities.cropimage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import unnamed.c51;
import unnamed.ge;
import unnamed.jl;
import unnamed.m40;
import unnamed.ng;
import unnamed.xd2;

/**
 * Loads a URI through the image pipeline, sized to the target view's maximum width and height.
 * Each bitmap goes through the transformer before it is shown.
 */
public class ImageLoader2 implements ng {

  public final c51                  imagePipeline;
  public final ImageLoader2.BitmapTransformer transformer;
  public final ImageLoader2.LoadCallback      callback;

  public ImageLoader2(c51 imagePipelineRef, ImageLoader2.BitmapTransformer transformerCallback, ImageLoader2.LoadCallback loadCallback) {
    this.imagePipeline = imagePipelineRef;
    this.transformer = transformerCallback;
    this.callback = loadCallback;
  }

  @Override
  public void a(Object image, final ImageView target) {

    ImageRequest request =
        ImageRequestBuilder.u((Uri) image).H(new xd2(target.getMaxWidth(), target.getMaxHeight())).a();

    final m40 dataSource = imagePipeline.e(request, this);

    dataSource.g(new ge() {
      @Override
      public void e(m40 failedSource) {
        if (failedSource.e() != null) {
          String message = failedSource.e().getMessage();
        }

        // The failed source is closed before the caller is told, so the callback never sees an
        // open source.
        failedSource.close();

        if (callback != null) {
          callback.onFailed();
        }
      }

      @Override
      public void g(Bitmap bitmap) {
        // Nothing is shown when the bitmap is null or dataSource.d() is false.
        if (dataSource.d() && bitmap != null) {
          // The transform runs on the thread the callback is delivered on. Only setImageBitmap is
          // posted to the target, since views must be changed on their own thread.
          final Bitmap transformed = transformer.transform(bitmap);
          target.post(new Runnable() {
            @Override
            public void run() {
              target.setImageBitmap(transformed);
            }
          });
        }
      }
    }, jl.a());
  }

  public interface LoadCallback {
    void onFailed();
  }

  public interface BitmapTransformer {
    Bitmap transform(Bitmap bitmap);
  }

}
