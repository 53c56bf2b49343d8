/*
 * Contract for turning an encoded image into a bitmap in a given config and color space,
 * optionally limited to a region; decodeSampled adds a sample size. Results come back as closeable
 * references that the caller releases.
 */
package unnamed;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.EncodedImage;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Rect;

public interface BitmapDecoder {
  CloseableReference<Bitmap> decodeSampled(EncodedImage encodedImage,
      Bitmap.Config bitmapConfig,
      Rect regionToDecode,
      int sampleSize,
      ColorSpace colorSpace);

  CloseableReference<Bitmap> decode(
      EncodedImage encodedImage,
      Bitmap.Config bitmapConfig,
      Rect regionToDecode,
      ColorSpace colorSpace);

}
