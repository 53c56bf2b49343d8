/*
 * Nested scroll view whose own scrolling can be switched off and which forwards touch events it
 * handles to an attached VirtualViewPager.
 */
package com.pririvia.bestdriver.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class VirtualScrollView extends NestedScrollView {

    public boolean scrollingEnabled = true;
    public VirtualViewPager viewPager;


    public VirtualScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public void setViewPager(VirtualViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        // With scrolling disabled the event counts as handled without scrolling, so the pager
        // still receives it.
        if (scrollingEnabled) handled = super.onTouchEvent(ev);

        if (viewPager != null) {
            boolean forward = handled;
            // a touch-down only goes to the pager when it lands inside it
            if (forward && ev.getAction() == 0) {
                // getY is relative to the visible area, so adding getScrollY converts it to
                // content coordinates comparable to the pager's top and bottom.
                forward = (ev.getY() + getScrollY() >= viewPager.getTop())
                        && (ev.getY() + getScrollY() < viewPager.getBottom());
            }
            if (forward) {
                viewPager.onTouch(viewPager, ev);
            }
        }
        return handled;
    }
}
