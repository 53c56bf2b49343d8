// Stand-in for the unserved library com.lyft.android.scissors: only the members the app calls.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap behind a centred square viewport. The image covers the viewport, can be dragged,
 * and {@link #crop()} returns the part of the bitmap under the viewport.
 */
public class CropView extends ImageView {

    private final Matrix transform = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF viewport = new RectF();
    private Bitmap bitmap;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CropViewExtensions extensions() {
        return new CropViewExtensions(this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        resetTransform();
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            setImageBitmap(((BitmapDrawable) drawable).getBitmap());
        } else {
            super.setImageDrawable(drawable);
        }
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetTransform();
    }

    /** Centres the image so that it covers the viewport. */
    private void resetTransform() {
        updateViewport();
        transform.reset();
        if (bitmap == null || viewport.isEmpty()) {
            return;
        }
        float scale = Math.max(viewport.width() / bitmap.getWidth(), viewport.height() / bitmap.getHeight());
        transform.postScale(scale, scale);
        transform.postTranslate(viewport.centerX() - bitmap.getWidth() * scale / 2f,
                viewport.centerY() - bitmap.getHeight() * scale / 2f);
    }

    /**
     * The viewport is always a centred square in this stub, unlike the library's CropView, whose
     * viewport ratio can be set.
     */
    private void updateViewport() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(w, h);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        viewport.set(cx - side / 2f, cy - side / 2f, cx + side / 2f, cy + side / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        // Only the bitmap is drawn in this stub, while the library's CropView also paints an
        // overlay around the viewport.
        canvas.drawBitmap(bitmap, transform, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // Only one-finger dragging is handled in this stub, while the library's CropView also
        // zooms the image with a pinch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                transform.postTranslate(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                keepViewportCovered();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Moves the image back so that no part of the viewport is left uncovered. */
    private void keepViewportCovered() {
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        transform.mapRect(shown);
        float dx = 0;
        float dy = 0;
        if (shown.left > viewport.left) dx = viewport.left - shown.left;
        if (shown.right < viewport.right) dx = viewport.right - shown.right;
        if (shown.top > viewport.top) dy = viewport.top - shown.top;
        if (shown.bottom < viewport.bottom) dy = viewport.bottom - shown.bottom;
        transform.postTranslate(dx, dy);
    }

    /**
     * The part of the bitmap under the viewport. Before layout (no size yet) the viewport is taken
     * as the centred square of the bitmap.
     */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        RectF source = new RectF();
        Matrix inverse = new Matrix();
        if (!viewport.isEmpty() && transform.invert(inverse)) {
            inverse.mapRect(source, viewport);
        } else {
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float cx = bitmap.getWidth() / 2f;
            float cy = bitmap.getHeight() / 2f;
            source.set(cx - side / 2f, cy - side / 2f, cx + side / 2f, cy + side / 2f);
        }
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int right = Math.min(bitmap.getWidth(), Math.round(source.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(source.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
