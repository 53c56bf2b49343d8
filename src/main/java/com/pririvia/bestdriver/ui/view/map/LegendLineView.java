/*
 * Draws a horizontal legend line that fills the view's height, either solid or split into equal
 * dash and gap segments set by the dashCount attribute. A new path is built on every draw from the
 * current measured size.
 */
package com.pririvia.bestdriver.ui.view.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import unnamed.BaseCustomView;
import unnamed.ResourceIdTable;

public class LegendLineView extends BaseCustomView {
    public Paint linePaint;
    public int dashCount;

    public void setLineColor(int lineColor) {
        linePaint.setColor(lineColor);
    }

    public LegendLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        // Attribute 1 gives the line color, default black, and attribute 0 gives the dash count,
        // default 0.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIdTable.legendLineViewAttrs);
        linePaint.setColor(attributes.getColor(1, Color.BLACK));
        dashCount = attributes.getInteger(0, 0);

        attributes.recycle();
    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Path path = new Path();

        path.moveTo(0, height / 2);
        path.lineTo(width, height / 2);

        // Because the stroke width equals the height and the path runs along the middle, the
        // stroke covers the whole view from top to bottom.
        linePaint.setStrokeWidth(height);

        if (dashCount > 0) {
            // dashCount counts dash and gap segments together. A width of 100 with 4 segments
            // gives 25-pixel dashes at 0–25 and 50–75.
            float dashWidth = (float) width / dashCount;
            DashPathEffect effect = new DashPathEffect(new float[] {dashWidth, dashWidth}, 0);
            linePaint.setPathEffect(effect);
        }

        canvas.drawPath(path, linePaint);
    }
}
