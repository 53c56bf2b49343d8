/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false, both touch hooks
 * return false without calling the pager's own handling. The flag starts from XML (default true),
 * and setPagingEnabled changes it at runtime.
 */
package ai.driveway.insurance.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import unnamed.ResourceIdTable;

public class CustomViewPager extends ViewPager{

    public boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, ResourceIdTable.CustomViewPager,0,0);

        if (attributes != null) {
            // Index 0 is the first attribute of the styleable array; if the attribute is missing,
            // paging stays on.
            pagingEnabled = attributes.getBoolean(0, true);
            attributes.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        // Not intercepting lets child views keep the gesture instead of the pager starting a drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean pagingEnabled){
        this.pagingEnabled=pagingEnabled;
    }

}
