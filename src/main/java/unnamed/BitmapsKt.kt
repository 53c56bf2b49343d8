/*
 * Renders a drawable into a bitmap of the requested size and config, defaulting to its intrinsic
 * size.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Return a [Bitmap] representation of the [Drawable].
 */
fun Drawable.drawableToBitmap(
    width: Int = intrinsicWidth,
    height: Int = intrinsicHeight,
    config: Bitmap.Config? = null
): Bitmap {
    if (this is BitmapDrawable) {
        if (bitmap == null) {
            throw IllegalArgumentException("bitmap is null")
        }

        // With no config requested or a matching one, a BitmapDrawable reuses its bitmap, returned
        // as is at equal size and otherwise scaled with filtering; other configs fall through to
        // drawing.
        if (config == null || bitmap.config == config) {
            // Fast-path to return the original bitmap.
            if (width == bitmap.width && height == bitmap.height) {
                return bitmap
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
    }

    // bounds is the drawable's own Rect, which setBounds overwrites, so its edges are copied
    // before drawing at the target size.
    val oldBounds = bounds

    val oldLeft = oldBounds.left
    val oldTop = oldBounds.top
    val oldRight = oldBounds.right
    val oldBottom = oldBounds.bottom

    val bitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    setBounds(0, 0, width, height)
    draw(Canvas(bitmap))

    // Restore original bounds
    setBounds(oldLeft, oldTop, oldRight, oldBottom)
    return bitmap
}
