/*
 * Bitmap source that creates a one-pixel-wide RGB_565 bitmap on each request and recycles bitmaps
 * handed back.
 */
package unnamed;

import android.graphics.Bitmap;

public class PlaceholderBitmapPool implements BitmapSource {

    @Override
    public Bitmap get(int tileSize) {
        // Height is half the tile size rounded up, so tileSize 5 gives ceil(2.5) = 3 and a 1x3
        // bitmap.
        final Bitmap result = Bitmap.createBitmap(1, (int) Math.ceil(tileSize / 2.0), Bitmap.Config.RGB_565);

        return result;

    }

    @Override
    public void release(Bitmap bitmap) {
        Preconditions.checkNotNull(bitmap);
        bitmap.recycle();
    }

}
