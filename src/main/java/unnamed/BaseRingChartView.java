package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Matrix;
import android.util.AttributeSet;

/**
 * Base of the ring charts (home score chart, history mini chart). Positions on a ring are given
 * as values 0-100: 0 is the top of the ring and values run clockwise, so 25 is the right side
 * and 50 the bottom.
 */
public class BaseRingChartView extends BaseCustomView {

    private static final Paint ARC_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseRingChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static float toDegrees(float value) {
        return value * 3.6f;
    }

    private static RectF ringBounds(float cx, float cy, float radius) {
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    /**
     * Draws the ring part from [start] to [end] (0-100) in one color with the given stroke width
     * and alpha (0-1); [roundCaps] rounds the two ends.
     */
    public static void drawArc(Canvas canvas, float cx, float cy, float radius, float start, float end,
            float width, int color, float alpha, boolean roundCaps) {
        if (end <= start) {
            return;
        }
        synchronized (ARC_PAINT) {
            ARC_PAINT.setShader(null);
            ARC_PAINT.setStyle(Paint.Style.STROKE);
            ARC_PAINT.setStrokeWidth(width);
            ARC_PAINT.setStrokeCap(roundCaps ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            ARC_PAINT.setColor(color);
            ARC_PAINT.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * android.graphics.Color.alpha(color)));
            canvas.drawArc(ringBounds(cx, cy, radius), -90f + toDegrees(start), toDegrees(end - start), false, ARC_PAINT);
        }
    }

    /** Ring part from [start] to [end] whose color runs from [startColor] to [endColor]. */
    public static void drawGradientArc(Canvas canvas, float cx, float cy, float radius, float start, float end,
            float width, int startColor, int endColor) {
        if (end <= start) {
            return;
        }
        float sweep = toDegrees(end - start);
        SweepGradient gradient = new SweepGradient(cx, cy,
                new int[]{startColor, endColor, endColor},
                new float[]{0f, Math.min(1f, sweep / 360f), 1f});
        // The gradient starts at 3 o'clock; turn it to where the arc starts.
        Matrix rotation = new Matrix();
        rotation.setRotate(-90f + toDegrees(start), cx, cy);
        gradient.setLocalMatrix(rotation);
        synchronized (ARC_PAINT) {
            ARC_PAINT.setStyle(Paint.Style.STROKE);
            ARC_PAINT.setStrokeWidth(width);
            ARC_PAINT.setStrokeCap(Paint.Cap.BUTT);
            ARC_PAINT.setColor(0xff000000);
            ARC_PAINT.setShader(gradient);
            canvas.drawArc(ringBounds(cx, cy, radius), -90f + toDegrees(start), sweep, false, ARC_PAINT);
            ARC_PAINT.setShader(null);
        }
    }

    /**
     * Writes [text] along the circle of [radius], centered on the angle [rad] (radians, 0 at the
     * top, clockwise). Direction 1 writes it counter-clockwise so it reads upright on the lower
     * half; -1 writes it clockwise.
     */
    public static void drawTextOnArc(Canvas canvas, Paint paint, String text, float cx, float cy, float radius,
            float rad, int direction) {
        if (text == null || text.isEmpty() || radius <= 0) {
            return;
        }
        float textWidth = paint.measureText(text);
        float spanDegrees = (float) Math.toDegrees(textWidth / radius);
        float centerDegrees = (float) Math.toDegrees(rad) - 90f;
        Path path = new Path();
        if (direction > 0) {
            path.addArc(ringBounds(cx, cy, radius), centerDegrees + spanDegrees / 2f, -spanDegrees);
        } else {
            path.addArc(ringBounds(cx, cy, radius), centerDegrees - spanDegrees / 2f, spanDegrees);
        }
        canvas.drawTextOnPath(text, path, 0f, 0f, paint);
    }

    /**
     * Draws [text] centered on (cx, cy). In discount mode a smaller "%" follows the number.
     */
    public static void drawCenteredText(Canvas canvas, Paint paint, String text, float cx, float cy, boolean discount) {
        if (text == null) {
            return;
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        if (!discount) {
            canvas.drawText(text, cx - bounds.exactCenterX(), cy - bounds.exactCenterY(), paint);
            return;
        }
        float size = paint.getTextSize();
        float suffixSize = size * 0.4f;
        paint.setTextSize(suffixSize);
        float suffixWidth = paint.measureText("%");
        paint.setTextSize(size);
        float x = cx - (bounds.width() + suffixWidth) / 2f - bounds.left;
        float baseline = cy - bounds.exactCenterY();
        canvas.drawText(text, x, baseline, paint);
        paint.setTextSize(suffixSize);
        canvas.drawText("%", x + bounds.right, baseline + bounds.top + suffixSize, paint);
        paint.setTextSize(size);
    }

    /** Instance form of drawArc for the ring track. */
    public void drawRing(Canvas canvas, float cx, float cy, float radius, float start, float end,
            float width, int color, float alpha, boolean roundCaps) {
        drawArc(canvas, cx, cy, radius, start, end, width, color, alpha, roundCaps);
    }

    /** Instance form of drawGradientArc for the progress part. */
    public void drawProgress(Canvas canvas, float cx, float cy, float radius, float start, float end,
            float width, int startColor, int endColor) {
        drawGradientArc(canvas, cx, cy, radius, start, end, width, startColor, endColor);
    }
}
