/*
 * Draws a row of page-indicator dots and highlights the dot at currentPage. The highlight fades
 * toward the plain dot color as a scroll nears its midpoint. onMeasure sizes the view to fit
 * pageCount dots exactly, and onDraw lays them out left to right with the same sizes. The color
 * setters only store values that the next draw uses.
 */
package com.pririvia.bestdriver.ui.view.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import androidx.core.graphics.ColorUtils;

import unnamed.BaseCustomView;
import unnamed.ResourceIdTable;
import unnamed.ThemeColors;

public class PagerView extends BaseCustomView {
    public float otherDotSize, firstDotSize, dotGap;

    public int measuredHeight, measuredWidth;

    public int pageCount = 1;
    public int currentPage;
    public int dotColor, dotSelectedColor;

    public float colorBlend = 1;
    public boolean colorChangeEnabled = true;

    public Paint dotPaint, selectedDotPaint;

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);

        selectedDotPaint = new Paint();
        selectedDotPaint.setAntiAlias(true);

        // Attributes are read by their position in ResourceIdTable.pagerViewAttrs. Sizes fall back
        // to 1 pixel, the plain color to gray and the selected color to the theme color.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIdTable.pagerViewAttrs);
        otherDotSize = attributes.getDimension(1, 1);
        firstDotSize = attributes.getDimension(4, 1);
        dotGap = attributes.getDimension(2, 1);
        dotColor = attributes.getColor(0, Color.GRAY);
        dotSelectedColor = attributes.getColor(3, ThemeColors.getThemeColor(context));
        attributes.recycle();
    }

    /**
     * colorBlend forms a V over the offset: it is 1 at offset 0, falls to 0 at exactly 0.5 and
     * climbs back toward 1. For example, offsets 0.25 and 0.75 both give 0.5. The selected dot
     * stays at position until position itself changes.
     */
    public void onPageScrolled(int position, float positionOffset) {
        currentPage = position;
        if (positionOffset >= 0.5f) {
            colorBlend = 2 * positionOffset - 1;
        } else {
            colorBlend = 1 - 2 * positionOffset;
        }

        invalidate();
    }


    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (colorChangeEnabled) {
            dotPaint.setColor(dotColor);
            // A ratio of 0 gives dotColor and 1 gives dotSelectedColor, so at the scroll midpoint
            // the selected dot looks like the others.
            selectedDotPaint.setColor(ColorUtils.blendARGB(dotColor, dotSelectedColor, colorBlend));
        } else {
            dotPaint.setColor(dotColor);
            selectedDotPaint.setColor(dotSelectedColor);
        }

        // measuredHeight is an int, so the centre row uses integer division; a 13-pixel height
        // puts the centres at y 6.
        float xPos = 0, yPos = measuredHeight / 2;
        float dotSize;
        for (int i = 0; i < pageCount; i++) {
            // Each circle is centred half its diameter past xPos. xPos then moves on by the
            // diameter plus the gap, which matches the width that onMeasure reports.
            dotSize = (i == 0) ? firstDotSize : otherDotSize;
            if (currentPage == i) {
                canvas.drawCircle(xPos + dotSize / 2, yPos, dotSize / 2, selectedDotPaint);
            } else {
                canvas.drawCircle(xPos + dotSize / 2, yPos, dotSize / 2, dotPaint);
            }
            xPos += dotSize + dotGap;
        }
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With firstDotSize 12, otherDotSize 8, dotGap 4 and 3 pages, the width is 12 + (8 + 4) *
        // 2 = 36 pixels, and the cast drops any fraction. The parent's measure specs are not used,
        // and the height fits only the first dot.
        int desiredWidth = (int) (firstDotSize + (otherDotSize + dotGap) * (pageCount - 1));
        int desiredHeight = (int) firstDotSize;
        measuredWidth = desiredWidth;
        measuredHeight = desiredHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    /**
     * Set the total number of pages to display selected dots of
     *
     * @param pageCount Total number of pages
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // requestLayout makes onMeasure run again, so the width follows the new count.
        requestLayout();
    }

    /**
     * Change if the view should blend by changing the dotSelectedColor
     *
     * @param changeColor Enable change
     */
    public void setChangeColor(boolean changeColor) {
        this.colorChangeEnabled = changeColor;
    }

    /**
     * Change the color of all other dots
     *
     * @param dotColor Color of unselected dots
     */
    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    /**
     * Change the selected dotColor
     *
     * @param dotSelectedColor Selected dotColor color
     */
    public void setDotSelectedColor(int dotSelectedColor) {
        this.dotSelectedColor = dotSelectedColor;
    }

}
