/*
 * Paints a glow behind its children by setting as background a bitmap holding a rounded rectangle
 * filled in the glow colour with a same-coloured shadow layer. The rectangle is inset by the glow
 * radius, and the same radius is applied as padding so children sit inside it. The bitmap is
 * rebuilt on every layout pass and whenever the glow colour changes.
 */
package ai.driveway.insurance.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.ResourceIdTable;

public class GlowingFrameLayout extends FrameLayout {
    public float glowRadius;
    public int glowColor;
    public final int defaultColor = Color.BLACK;
    public float cornerRadius;

    public GlowingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
        applyPadding();
    }

    private void setAttributes(AttributeSet attrs) {
        Context context = getContext();
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ResourceIdTable.resourceIdSet070, 0, 0);

        try {
            this.glowColor = a.getColor(2, defaultColor);
            this.glowRadius = a.getDimensionPixelSize(1, 0);
            this.cornerRadius = a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Example: 200x100 with glow radius 10 gives a rectangle from (10,10) to (190,90), leaving
     * that margin for the blurred shadow.
     */
    public final Bitmap createGlowBitmap(int viewWidth, int viewHeight, float cornerRad, float shadowRad, int glowColor) {
        Bitmap output = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        RectF rectF = new RectF(shadowRad, shadowRad, viewWidth - shadowRad, viewHeight - shadowRad);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(glowColor);
        paint.setStyle(Paint.Style.FILL);

        // The shadow layer is skipped in the layout editor preview, where only the plain rectangle
        // is drawn.
        if (!isInEditMode()) {
            paint.setShadowLayer(shadowRad, 0, 0, glowColor);
        }

        canvas.drawRoundRect(rectF, cornerRad, cornerRad, paint);

        return output;
    }

    public final void updateBackground(int width, int height) {
        // Sizes of zero or less are skipped because Bitmap.createBitmap rejects them, as happens
        // when setGlowColor runs before the first layout.
        if (width > 0 && height > 0) {
            Bitmap bitmap = createGlowBitmap(width, height, cornerRadius, glowRadius, glowColor);
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    public final void applyPadding() {
        // Padding is set once, at construction, from the attribute value.
        int padding = (int) glowRadius;
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBackground(right - left, bottom - top);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Builds a background here only if none exists yet; onLayout rebuilds it anyway after each
        // layout.
        if(this.getBackground() == null){
            updateBackground(w, h);
        }
    }

    public void setGlowColor(int color)
    {
        this.glowColor = color;
        updateBackground(getWidth(), getHeight());
    }
}
