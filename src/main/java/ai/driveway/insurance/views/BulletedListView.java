/*
 * Vertical list that rebuilds one horizontal row per string, made of a bullet TextView followed by
 * the item's TextView, each time setListItems is called.
 */
package ai.driveway.insurance.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BulletedListView extends LinearLayout {
    public List<String> items;

    public BulletedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public final void addItemView(String text) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvBullet = new TextView(getContext());
        tvBullet.setText(" \u2022 ");
        layout.addView(tvBullet);
        TextView tvItem = new TextView(getContext());
        tvItem.setText(text);
        layout.addView(tvItem);
        addView(layout);
    }

    public void setListItems(List<String> items) {
        // Old rows are removed first, so repeated calls replace the list rather than append to it.
        // A null list throws in the loop after items has been assigned.
        removeAllViews();
        this.items = items;
        for (String item : items) {
            addItemView(item);
        }
        invalidate();
        requestLayout();
    }
}
