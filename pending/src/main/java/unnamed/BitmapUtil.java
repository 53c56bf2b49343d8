/*
 * Reads an image's width and height from a stream with a bounds-only BitmapFactory decode, and
 * computes bitmap byte sizes from a Bitmap or from width, height and config. Both decode methods
 * borrow a scratch array from the shared pool, hand it to the decoder, and return it in a finally
 * block, so the buffer goes back to the pool even when decoding throws.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class BitmapUtil {
    public static final SynchronizedPool<ByteBuffer> bufferPool = new SynchronizedPool<>(12);

    public static Pair<Integer, Integer> decodeDimensions(final @NonNull InputStream is) {
        Preconditions.checkNotNull(is);
        // When acquire yields null, a fresh 16 KiB heap buffer is made; ByteBuffer.allocate is
        // heap-backed, so array() below has a backing array to give the decoder.
        ByteBuffer buffer = bufferPool.acquire();
        if (buffer == null) {
            buffer = ByteBuffer.allocate(16 * 1024);
        }

        final BitmapFactory.Options opts = new BitmapFactory.Options();

        // With inJustDecodeBounds the decoder reads only the header, allocates no pixels and
        // returns null, leaving the answer in outWidth and outHeight. The stream is consumed, so a
        // caller that wants the pixels must reset or reopen it.
        opts.inJustDecodeBounds = true;
        try {
            opts.inTempStorage = buffer.array();
            BitmapFactory.decodeStream(is, null, opts);
            // BitmapFactory leaves -1 here when the header cannot be read, and the method then
            // returns null.
            if (opts.outWidth != -1 && opts.outHeight != -1) {
                return new Pair<>(opts.outWidth, opts.outHeight);
            }
        } finally {
            bufferPool.release(buffer);
        }
        return null;
    }

    public static ImageSize decodeImageSize(final @NonNull InputStream is)
    {
        Preconditions.checkNotNull(is);
        ByteBuffer buffer = bufferPool.acquire();

        if (buffer == null) {
            buffer = ByteBuffer.allocate(16 * 1024);
        }

        final BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;
        try {
            opts.inTempStorage = buffer.array();
            BitmapFactory.decodeStream(is, null, opts);

            ColorSpace colorSpace = null;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                colorSpace = opts.outColorSpace;
            }

            // Unlike decodeDimensions, this returns an ImageSize even on failure, carrying -1 for
            // width and height; colorSpace stays null below API 26.
            return new ImageSize(opts.outWidth, opts.outHeight, colorSpace);
        } finally {
            bufferPool.release(buffer);
        }
    }

    /**
     * Example: ARGB_8888 gives 4. Any config not listed falls through the switch to the exception.
     */
    public static int getBytesPerPixel(Bitmap.Config bitmapConfig) {
        switch (bitmapConfig) {
            case RGB_565:
            case ARGB_4444:
                return 2;
            case ALPHA_8:
                return 1;
            case HARDWARE:
            case ARGB_8888:
                return 4;
            case RGBA_F16:
                return 8;
        }

        throw new UnsupportedOperationException("The provided Bitmap.Config is not supported");
    }

    @SuppressLint("NewApi")
    public static int getBitmapSize(final @Nullable Bitmap bitmap) {
        // Null counts as 0 bytes; getAllocationByteCount can exceed getByteCount for a reused
        // bitmap, and a NullPointerException from it falls back to getByteCount.
        if (bitmap == null) return 0;
        try {
            return bitmap.getAllocationByteCount();
        } catch (NullPointerException e) {
            return bitmap.getByteCount();
        }
    }

    public static int calculateBitmapSize(final int width, final int height, final Bitmap.Config bitmapConfig) {

        // Example: 1920 x 1080 with ARGB_8888 gives 1920*1080*4 = 8,294,400; the product is an
        // int, so results past Integer.MAX_VALUE wrap.
        return width * height * getBytesPerPixel(bitmapConfig);
    }
}
