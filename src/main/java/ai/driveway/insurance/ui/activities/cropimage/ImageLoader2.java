/*
 * Feeds images to the scissors CropView through Fresco. load builds a request resized to the
 * target view's maximum width and height, fetches the decoded image, and listens on whatever
 * thread delivers the result. A finished bitmap passes through the BitmapTransformer and is then
 * posted to the view; a failure closes the data source and notifies the optional LoadCallback.
 */
package ai.driveway.insurance.ui.activities.cropimage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lyft.android.scissors.BitmapLoader;

public class ImageLoader2 implements BitmapLoader {

  public final ImagePipeline        imagePipeline;
  public final ImageLoader2.BitmapTransformer transformer;
  public final ImageLoader2.LoadCallback      callback;

  public ImageLoader2(ImagePipeline imagePipelineRef, ImageLoader2.BitmapTransformer transformerCallback, ImageLoader2.LoadCallback loadCallback) {
    this.imagePipeline = imagePipelineRef;
    this.transformer = transformerCallback;
    this.callback = loadCallback;
  }

  @Override
  public void load(Object image, final ImageView target) {

    // The image object must be a Uri; anything else fails the cast before any request is made.
    ImageRequest request =
        ImageRequestBuilder.newBuilderWithSource((Uri) image).setResizeOptions(new ResizeOptions(target.getMaxWidth(), target.getMaxHeight())).build();

    final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, this);

    dataSource.subscribe(new BaseBitmapDataSubscriber() {
      @Override
      public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> failedSource) {
        if (failedSource.getFailureCause() != null) {
          String message = failedSource.getFailureCause().getMessage();
        }

        failedSource.close();

        // The callback may be null, but the transformer is used without a check and must always be
        // supplied.
        if (callback != null) {
          callback.onFailed();
        }
      }

      @Override
      public void onNewResultImpl(Bitmap bitmap) {
        // Nothing is shown when the bitmap is null or dataSource.isFinished() is false.
        if (dataSource.isFinished() && bitmap != null) {
          // The transform runs on the delivering thread. Only setImageBitmap is posted, because
          // the view must be touched on its own thread.
          final Bitmap transformed = transformer.transform(bitmap);
          target.post(new Runnable() {
            @Override
            public void run() {
              target.setImageBitmap(transformed);
            }
          });
        }
      }
    }, CallerThreadExecutor.getInstance());
  }

  public interface LoadCallback {
    void onFailed();
  }

  public interface BitmapTransformer {
    Bitmap transform(Bitmap bitmap);
  }

}
