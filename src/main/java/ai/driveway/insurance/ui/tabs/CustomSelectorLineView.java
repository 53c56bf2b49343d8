/*
 * Draws one horizontal indicator line along the bottom edge, under one of five equal tab slots,
 * with its colour and starting slot read from XML attributes and the slot changed later through
 * setSelectedItem.
 */
package ai.driveway.insurance.ui.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BluetoothSupport;
import unnamed.ResourceIdTable;

public class CustomSelectorLineView extends View {
    public Paint linePaint;
    public int selectedIndex = 0;

    public CustomSelectorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public void applyAttributes(Context context, AttributeSet attrs) {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(BluetoothSupport.utils.dpToPx(6f, context));
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIdTable.resourceIdSet054);
        linePaint.setColor(attributes.getColor(0, Color.BLACK));
        selectedIndex = attributes.getInteger(1, 0);
        attributes.recycle();
        // This applies the index read from attribute 1 above.
        setSelectedItem(selectedIndex);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        float height = getMeasuredHeight();

        // Integer division splits the width into 30 units. Each slot is 6 units wide and the line
        // covers its middle 4, so width 300 and index 1 give a line from x=70 to x=110.
        float newWidth = (width / 30);
        // y is the full height, so the 6dp stroke is centred on the bottom edge of the view.
        canvas.drawLine(newWidth + (selectedIndex * newWidth * 6), height, (newWidth * 4) + newWidth + (selectedIndex * newWidth * 6), height, linePaint);
    }

    public void setSelectedItem(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }
}
