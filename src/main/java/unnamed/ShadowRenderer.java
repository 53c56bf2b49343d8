/*
 * Draws soft shadows as gradient fills. drawEdge fills a rectangle with a linear fade, and
 * drawCorner fills a pie wedge with a radial fade. setShadowColor derives start, middle and end
 * colors from one base color by replacing its alpha, and both draw methods build their gradients
 * from those colors. The static color and offset arrays are shared by all instances and rewritten
 * on each draw, so draws must not run concurrently. Each draw saves the canvas, applies the given
 * matrix and restores the canvas afterward.
 */
package unnamed;

import androidx.core.graphics.ColorUtils;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowRenderer {
    public final Path cornerPath = new Path();
    public Paint backgroundPaint;
    public final Paint cornerPaint;
    public final Paint edgePaint;
    public final Paint shadowPaint;
    public static final int[] threeStopColors = new int[3];
    public static final float[] threeStopOffsets = new float[]{0.0F, 0.5F, 1.0F};
    public static final int[] fourStopColors = new int[4];
    public static final float[] fourStopOffsets = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    public int endColor;
    public int midColor;
    public int startColor;

    public ShadowRenderer() {
        this(-16777216);
    }

    public ShadowRenderer(int shadowColor) {
        this.backgroundPaint = new Paint();
        this.shadowPaint = new Paint();
        this.setShadowColor(shadowColor);
        this.backgroundPaint.setColor(0);
        // Flag value 4 is Paint.DITHER_FLAG, and the edge paint copies this paint's settings.
        this.cornerPaint = new Paint(4);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        this.edgePaint = new Paint(this.cornerPaint);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF bounds, int shadowParallelOffset, float startAngle, float endAngle) {
        // A negative sweep selects the inside-corner case, where the fade runs from end to start
        // and no clipping is applied. Otherwise, the wedge is recorded in cornerPath and the
        // bounds are grown outward.
        boolean drawInsideShadow = endAngle < 0.0F;
        Path arcPath = this.cornerPath;
        if (drawInsideShadow) {
            fourStopColors[0] = 0;
            fourStopColors[1] = this.endColor;
            fourStopColors[2] = this.midColor;
            fourStopColors[3] = this.startColor;
        } else {
            arcPath.rewind();
            arcPath.moveTo(bounds.centerX(), bounds.centerY());
            arcPath.arcTo(bounds, startAngle, endAngle);
            arcPath.close();
            // This mutates the caller's RectF: for example, a rect 20 wide with offset 5 becomes
            // 30 wide.
            bounds.inset((float) (-shadowParallelOffset), (float) (-shadowParallelOffset));
            fourStopColors[0] = 0;
            fourStopColors[1] = this.startColor;
            fourStopColors[2] = this.midColor;
            fourStopColors[3] = this.endColor;
        }

        float radius = bounds.width() / 2.0F;
        // A width of zero or less draws nothing.
        if (radius > 0.0F) {
            // For example, with width 30 and offset 5, the radius is 15 and startRatio is 1 - 5/15
            // ≈ 0.667, so the middle stop is ≈ 0.833. The fade therefore fills the outer third of
            // the radius.
            float startRatio = 1.0F - (float) shadowParallelOffset / radius;
            fourStopOffsets[1] = startRatio;
            fourStopOffsets[2] = ((1.0F - startRatio) / 2.0F + startRatio);
            RadialGradient radialGradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, fourStopColors, fourStopOffsets, Shader.TileMode.CLAMP);
            this.cornerPaint.setShader(radialGradient);
            canvas.save();
            canvas.concat(matrix);
            // Scaling y by height/width stretches the circular gradient into an ellipse that fits
            // non-square bounds.
            canvas.scale(1.0F, bounds.height() / bounds.width());
            if (!drawInsideShadow) {
                // For an outer corner, the original wedge is clipped out, so the gradient shows
                // only in the ring outside it.
                canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
                canvas.drawPath(arcPath, this.backgroundPaint);
            }

            canvas.drawArc(bounds, startAngle, endAngle, true, this.cornerPaint);
            canvas.restore();
        }

    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int shadowOffset) {
        // This mutates the caller's RectF: for example, top 10 and bottom 20 with offset 4 end as
        // top 6 and bottom 20.
        bounds.bottom += (float) shadowOffset;
        bounds.offset(0.0F, (float) (-shadowOffset));
        threeStopColors[0] = this.endColor;
        threeStopColors[1] = this.midColor;
        threeStopColors[2] = this.startColor;
        // The gradient is vertical, running from the transparent end color at the top to the
        // strongest start color at the bottom.
        LinearGradient linearGradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, threeStopColors, threeStopOffsets, Shader.TileMode.CLAMP);
        this.edgePaint.setShader(linearGradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, this.edgePaint);
        canvas.restore();
    }

    public Paint getShadowPaint() {
        return this.shadowPaint;
    }

    public void setShadowColor(int shadowColor) {
        // Alpha values out of 255 are 68 for start, 20 for middle and 0 for end. shadowPaint takes
        // the strongest of them.
        this.startColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.midColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.endColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        this.shadowPaint.setColor(this.startColor);
    }
}
