/*
 * Provides an abstract bar container whose subclasses host an ActionMenuView. Children are
 * measured and placed in a row, and each is centered in contentHeight. The container can fade
 * itself in and out. A single VisibilityListener, shared across animations, tracks the running
 * animation in currentAnimation and applies the target visibility when that animation ends. Touch
 * and hover events never fall through to views underneath.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuPresenter;
import androidx.appcompat.widget.ActionMenuView;

public abstract class ToolbarLayout extends ViewGroup {
    /**
     * Uses popupTheme when the theme defines it, and otherwise the plain context.
     */
    public final Context themedContext;
    
    public ActionMenuView actionMenuView;
    public ActionMenuPresenter actionMenuPresenter;
    
    public int contentHeight;
    public ViewAnimation currentAnimation;
    public final VisibilityListener animListener = new VisibilityListener();
    public boolean touchIgnored;
    public boolean hoverIgnored;
    
    public ToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(Attrs.popupTheme, tv, true) && tv.resourceId != 0) {
            themedContext = new ContextThemeWrapper(context, tv.resourceId);
        } else {
            themedContext = context;
        }
    }
    
    /**
     * Measures the child with at most the given width, then returns the width left after the child
     * and spacing. For example, 300 available, a 120-wide child and spacing 8 leave 172. The
     * result is clamped at 0.
     */
    public int measureChild(View child, int availableWidth, int heightMeasureSpec, int spacing) {
        child.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
        availableWidth = Math.max(0, availableWidth - child.getMeasuredWidth() - spacing);
        return availableWidth;
    }
    
    /**
     * Centers the child vertically in contentHeight (height 56, child 24 and y 0 give a top of
     * 16). Returns the signed advance for x: it is negative in RTL, where the child ends at x.
     */
    public int positionChild(View child, int x, int y, int contentHeight, boolean isRtl) {
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int childTop = y + (contentHeight - childHeight) / 2;
        
        if (isRtl) {
            child.layout(x - childWidth, childTop, x, childTop + childHeight);
        } else {
            child.layout(x, childTop, x + childWidth, childTop + childHeight);
        }
        return isRtl ? -childWidth : childWidth;
    }
    
    /**
     * Cancels any running fade first so that its end callback cannot override the new target. The
     * returned animation's listener records the target visibility.
     */
    public ViewAnimation setVisibilityAnimated(final int visibility, long duration) {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }
        ViewAnimation anim;
        if (visibility == VISIBLE) {
            // A hidden view starts from alpha 0 so that it fades in instead of jumping to full
            // opacity.
            if (getVisibility() != VISIBLE) {
                setAlpha(0f);
            }
            anim = ViewAnimations.animate(this).alpha(1f);
            anim.setDuration(duration);
            anim.setListener(animListener.bind(anim, visibility));
        } else {
            anim = ViewAnimations.animate(this).alpha(0f);
            anim.setDuration(duration);
            anim.setListener(animListener.bind(anim, visibility));
        }
        return anim;
    }
    
    /**
     * While an animation runs, reports the visibility it will end at rather than the current one.
     */
    public int getAnimatedVisibility() {
        return currentAnimation != null ? animListener.visibility : getVisibility();
    }
    
    
    public int getContentHeight() {
        return contentHeight;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Re-reads the styled action-bar height, because it can differ between configurations;
        // setContentHeight then requests a new layout.
        TypedArray a =
            getContext()
                .obtainStyledAttributes(
                    null, Styleables.actionBar, Attrs.actionBarStyle, 0);
        setContentHeight(a.getLayoutDimension(Styleables.actionBarHeight, 0));
        a.recycle();
        if (actionMenuPresenter != null) {
            actionMenuPresenter.onConfigurationChanged(newConfig);
        }
    }
    
    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        // The same capture rule as onTouchEvent applies, keyed on HOVER_ENTER and HOVER_EXIT.
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            hoverIgnored = false;
        }
        
        if (!hoverIgnored) {
            boolean handled = super.onHoverEvent(ev);
            if (action == MotionEvent.ACTION_HOVER_ENTER && !handled) {
                hoverIgnored = true;
            }
        }
        
        if (action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_CANCEL) {
            hoverIgnored = false;
        }
        
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If super does not handle DOWN, later events of the gesture skip super until UP or
        // CANCEL. Returning true consumes every event, so touches never reach the views beneath
        // the bar.
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchIgnored = false;
        }
        
        if (!touchIgnored) {
            boolean handled = super.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_DOWN && !handled) {
                touchIgnored = true;
            }
        }
        
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchIgnored = false;
        }
        
        return true;
    }
    
    public void setContentHeight(int height) {
        contentHeight = height;
        requestLayout();
    }
    
    /**
     * A real change cancels the running fade, so its end callback returns early instead of
     * applying an old target.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != getVisibility()) {
            if (currentAnimation != null) {
                currentAnimation.cancel();
            }
            super.setVisibility(visibility);
        }
    }
    
    public static int offsetFor(int base, int width, boolean isRtl) {
        return isRtl ? base - width : base + width;
    }
    
    public static void restoreVisibility(ToolbarLayout abl, int visibility) {
        abl.setVisibilityInternal(visibility);
    }
    
    public static void applyVisibility(ToolbarLayout abl, int visibility) {
        abl.setVisibilityInternal(visibility);
    }
    
    // Sets the visibility without cancelling the running animation.
    private void setVisibilityInternal(int visibility) {
        super.setVisibility(visibility);
    }
    
    /**
     * One instance is reused for every animation. bind stores the animation and its target, and
     * cancelled is reset each time an animation starts.
     */
    public class VisibilityListener implements ViewAnimationListener {
        public boolean cancelled = false;
        public int visibility;
        
        @Override
        public void onAnimationEnd(View view) {
            if (cancelled) {
                return;
            }
            
            currentAnimation = null;
            applyVisibility(ToolbarLayout.this, visibility);
        }
        
        @Override
        public void onAnimationStart(View view) {
            // The view is made visible for the duration of the fade, so a fade-out can be seen
            // before the final visibility is applied.
            restoreVisibility(ToolbarLayout.this, VISIBLE);
            cancelled = false;
        }
        
        public VisibilityListener bind(ViewAnimation animation, int visibility) {
            currentAnimation = animation;
            this.visibility = visibility;
            return this;
        }
        
        @Override
        public void onAnimationCancel(View view) {
            cancelled = true;
        }
    }
    
}
