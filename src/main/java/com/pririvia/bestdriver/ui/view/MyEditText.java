/*
 * Edit text that keeps its normal measured width and forces its height to match, making it square.
 */
package com.pririvia.bestdriver.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after the superclass measure, so the width already reflects the parent's
        // constraints.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
