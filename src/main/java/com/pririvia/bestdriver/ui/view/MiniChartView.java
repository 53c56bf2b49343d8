/*
 * Ring chart that shows an integer percentage as a track ring, a progress arc and the number in
 * the middle, all sized from the smaller view dimension. setPercentage and setDisabled store state
 * and invalidate. onDraw swaps in gray colors while disabled and passes the ring and arc to the
 * base class's drawRing and drawProgress.
 */
package com.pririvia.bestdriver.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import unnamed.BaseRingChartView;
import unnamed.ThemeColors;

public class MiniChartView extends BaseRingChartView {

    public Paint textPaint;
    public int primaryColor;
    public int secondaryColor;
    public int disabledPrimaryColor;
    public int trackColor;
    public int disabledTrackColor;

    public int percentage;
    public boolean disabled;

    public MiniChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        primaryColor = ThemeColors.getSecondaryColor(context);
        secondaryColor = ThemeColors.getPrimaryColor(context);
        disabledPrimaryColor = 0xffd0d0d0;
        trackColor = 0xffe0e0e0;
        disabledTrackColor = 0xfff0f0f0;
        // These later assignments replace the first two, so primaryColor ends as the theme primary
        // and secondaryColor as the theme secondary.
        secondaryColor = ThemeColors.getSecondaryColor(context);
        primaryColor = ThemeColors.getPrimaryColor(context);

    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        int pc = disabled ? disabledPrimaryColor : primaryColor;
        // When disabled, both arc colors and the text use the same gray.
        int sc = disabled ? disabledPrimaryColor : secondaryColor;
        int tc = disabled ? disabledTrackColor : trackColor;

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final float cx = width * 0.5f;
        final float cy = height * 0.5f;
        final float stroke = dpToPx(3f);
        // Halving is done in integers before the stroke is subtracted: a 100x81 view with a 6 px
        // stroke gives radius 40 - 6 = 34.
        final float radius = (Math.min(width, height) / 2) - stroke;

        // The track gets the span from percentage to 100 and the progress the span from 0 to
        // percentage.
        drawRing(canvas, cx, cy, radius, percentage, 100, stroke, tc, 1f, false);
        drawProgress(canvas, cx, cy, radius, 0, percentage, stroke, pc, sc);

        String text = String.valueOf(percentage);
        // Text size is 40% of the ring diameter, for example 27.2 px for radius 34.
        float dotSize = radius * 2 * 0.4f;

        textPaint.setTextSize(dotSize);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        textPaint.setColor(sc);
        // Subtracting the bounds' exact center puts the glyphs' visual middle, not the baseline,
        // on (cx, cy).
        canvas.drawText(
                text,
                cx - textBounds.exactCenterX(),
                cy - textBounds.exactCenterY(),
                textPaint);
    }

    public void setPercentage(final int percentage) {
        this.percentage = percentage;
        invalidate();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        invalidate();
    }
}
