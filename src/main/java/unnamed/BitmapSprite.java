package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A bitmap drawn on a canvas at a position, scaled around a pivot (fractions of the bitmap size)
 * and faded by alpha (0-1). Used by the home car animation for the sun, moon and phone.
 */
public class BitmapSprite {

    /** Size (px) used for drawables without an intrinsic size, such as plain shapes. */
    private static final int DEFAULT_SIZE = 160;

    public Bitmap bitmap;
    public float scale = 1f;
    public float alpha = 1f;
    public float pivotX;
    public float pivotY;
    public float rotation;

    public BitmapSprite(Context context, int drawableRes) {
        setImage(context, drawableRes);
    }

    protected BitmapSprite() {
    }

    /** Pivot as fractions of the bitmap: (0.5, 0.5) is its centre. */
    public void setPivot(float px, float py) {
        pivotX = px;
        pivotY = py;
    }

    public void setImage(Context context, int drawableRes) {
        bitmap = loadBitmap(context, drawableRes, DEFAULT_SIZE, DEFAULT_SIZE);
    }

    public float getWidth() {
        return bitmap == null ? 0f : bitmap.getWidth() * scale;
    }

    public float getHeight() {
        return bitmap == null ? 0f : bitmap.getHeight() * scale;
    }

    /** Draws with the pivot point placed on (x, y); alpha goes on [paint]. */
    public void draw(Canvas canvas, Paint paint, float x, float y) {
        if (bitmap == null || alpha <= 0f) {
            return;
        }
        Matrix m = new Matrix();
        m.setTranslate(x, y);
        if (rotation != 0f) {
            m.preRotate(rotation);
        }
        m.preScale(scale, scale);
        m.preTranslate(-pivotX * bitmap.getWidth(), -pivotY * bitmap.getHeight());
        paint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, alpha))));
        canvas.drawBitmap(bitmap, m, paint);
    }

    /**
     * A drawable resource as a bitmap: image files are decoded, other drawables (vectors, shapes)
     * are drawn at their intrinsic size, or [width] x [height] when they have none.
     */
    public static Bitmap loadBitmap(Context context, int drawableRes, int width, int height) {
        Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        if (decoded != null) {
            return decoded;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
