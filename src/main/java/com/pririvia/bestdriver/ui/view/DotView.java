/*
 * Custom view that draws a small ring centered horizontally, with optional vertical connector
 * lines above and below it, chosen by an integer kind set through setKind. Kinds 1 and 3 add the
 * upper line and kinds 2 and 3 the lower line. Kind 4 draws the ring in gray with a diagonal
 * stroke across it, and any other kind uses the theme primary color.
 */
package com.pririvia.bestdriver.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import unnamed.BaseCustomView;
import unnamed.ThemeColors;

public class DotView extends BaseCustomView {

    public int kind;
    public Paint circlePaint, linePaint, textPaint;
    public int themeColor;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // onDraw reads only this paint's font metrics, to place the ring.
        textPaint.setTextSize(dpToPx(12));

        themeColor = ThemeColors.getPrimaryColor(context);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final float radius = dpToPx(2);
        // Integer division: a width of 25 px gives cx 12.
        final float cx = width / 2;
        // The ring's radius is cx less the 2dp stroke width, so the stroke stays within the view's
        // width.
        final float rx = cx - radius;
        // ry is the ring's top edge: 8dp minus half of ascent plus descent of the 12dp text paint.
        final float ry = dpToPx(8) - (textPaint.ascent() + textPaint.descent()) / 2;

        if (kind == 4) {
            final int gray = 0xffc0c0c0;
            circlePaint.setStrokeWidth(radius);
            circlePaint.setColor(gray);
            linePaint.setStrokeWidth(dpToPx(1));
            linePaint.setColor(gray);

            final double angle = Math.PI / 4; // 45
            // dx is the 45-degree projection of rx, so both line ends land on the ring around its
            // center (cx, ry + rx); with rx 10 px, dx is about 7.07 px.
            float dx = (float) Math.cos(angle) * rx;
            float dy = ry + rx;
            canvas.drawLine(
                    cx - dx, dy - dx,
                    cx + dx, dy + dx,
                    linePaint);
        } else {
            circlePaint.setStrokeWidth(radius);
            circlePaint.setColor(themeColor);

            linePaint.setStrokeWidth(radius);
            linePaint.setColor(themeColor);
        }

        canvas.drawCircle(
                cx,
                ry + rx, // to take radius into consideration
                rx,
                circlePaint);

        if (kind == 1 || kind == 3) {
            canvas.drawLine(
                    cx,
                    0,
                    cx,
                    ry,
                    linePaint);
        }

        // The lower line starts at the ring's bottom edge ry + 2*rx and runs to the view's bottom.
        if (kind == 2 || kind == 3) {
            canvas.drawLine(
                    cx,
                    ry + 2 * rx,
                    cx,
                    height,
                    linePaint);
        }
    }

    public void setKind(int kind) {
        this.kind = kind;
        invalidate();
    }

}
