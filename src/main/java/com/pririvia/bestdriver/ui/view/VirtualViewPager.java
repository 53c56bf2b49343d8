/*
 * Swipe-driven pager that tracks a current page index and reports progress through
 * ViewPager.OnPageChangeListener callbacks, without moving children itself. Touch events arrive
 * through onTouch, for example from VirtualScrollView. A down starts a drag, moves update the page
 * and pixel offsets, a release runs a 250 ms settle animation that advances the page, and a cancel
 * snaps back. The touch handler and the animator callbacks share dragging, settling, direction,
 * atEdge and the offsets.
 */
package com.pririvia.bestdriver.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceIdTable;

public class VirtualViewPager extends LinearLayout implements View.OnTouchListener {

    public interface SwipeCallback {
        void onSwipeBegan();
        void onSwipeEnded();
    }

    /**
     * pageCount is the modulus for wrapping. looping lets swipes wrap past the ends, and atEdge
     * marks a non-looping swipe off the first or last page.
     */
    public int pageCount = 1;
    public boolean looping, atEdge;


    /**
     * Holds the move events of the current drag; only its size is read, to fire onSwipeBegan at
     * the tenth sample.
     */
    public List<MotionEvent> touchEvents = new ArrayList<>();
    public final int maxTouchSamples = 10;
    public int direction;
    public int pixelOffset;
    public float pageOffset;
    public boolean settling, dragging;
    public float touchStartX;
    public int currentPage;
    public SwipeCallback swipeCallback;
    public boolean swipeCallbackEnabled = true;

    public void setSwipeCallback(SwipeCallback swipeCallback, boolean isEnabled) {
        this.swipeCallback = swipeCallback;
        this.swipeCallbackEnabled = isEnabled;
    }

    public VirtualViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIdTable.virtualViewPagerAttrs);
        // Index 0 of the styled attribute array gives looping, false when absent.
        looping = array.getBoolean(0, false);
        array.recycle();
    }

    public int getDirection() {
        return direction;
    }

    /**
     * While dragging or settling, the fractional position is rounded: with currentPage 2, a
     * forward pageOffset of 0.6 gives round(2.6) = 3, and a backward pageOffset of 0.4 gives
     * round(1.4) = 1.
     */
    public int getTargetPageIndex() {
        if (dragging || settling) {
            if (direction < 0) {
                return wrapPageIndex(Math.round(currentPage - 1 + pageOffset), pageCount);
            } else if (direction > 0) {
                return wrapPageIndex(Math.round(currentPage + pageOffset), pageCount);
            }
        }

        return currentPage;
    }

    /**
     * Modulo that stays non-negative for negative indices: a = -1 and total = 5 give 4; a total of
     * 0 throws ArithmeticException.
     */
    public static int wrapPageIndex(int a, int total) {
        return ((a % total) + total) % total;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // With sampling disabled, onSwipeBegan fires on every down instead of after ten
                // moves.
                if (swipeCallback != null && !swipeCallbackEnabled) {
                    swipeCallback.onSwipeBegan();
                }
                if (!dragging && !settling) {
                    dragging = true;
                    direction = 0;
                    touchStartX = event.getX(0);
                    dispatchScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                    return true;
                }
                // already dragging or settling: handled like a move
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    touchEvents.add(event);
                    // Fires once per drag, when exactly the tenth move is stored.
                    if (touchEvents.size() == maxTouchSamples && swipeCallbackEnabled) {
                        if (swipeCallback != null) {
                            swipeCallback.onSwipeBegan();
                        }
                    }
                    // The offset is positive when the finger moved left, which gives direction 1,
                    // toward the next page.
                    final float offset = (touchStartX - event.getX(0));
                    if (Math.abs(offset) > 0) {
                        direction = offset > 0 ? 1 : -1;

                        if (!looping) {
                            if (direction < 0) {
                                atEdge = currentPage == 0;
                            }
                            else {
                                atEdge = currentPage == pageCount - 1;
                            }
                        }
                        // Edge swipes move at half speed, as resistance, and backward swipes add
                        // one page, so the offset is measured from the previous page. For example,
                        // with width 1000, dragging 200 px right gives pageOffset 0.8 and
                        // pixelOffset 800, or 0.9 and 900 at the first page.
                        final float effectiveOffset = offset * (atEdge ? .5f : 1f);
                        pageOffset = (effectiveOffset / getMeasuredWidth()) + (direction < 0 ? 1 : 0);
                        pixelOffset = (int) effectiveOffset + (direction < 0 ? getMeasuredWidth() : 0);
                        dispatchPageScrolled(currentPage, pageOffset, pixelOffset);
                    }
                    return true;
                }
                // not dragging: handled like a release
            }
            case MotionEvent.ACTION_UP: {
                if (swipeCallback != null) {
                    swipeCallback.onSwipeEnded();
                    touchEvents.clear();
                }

                if (dragging) {
                    dragging = false;
                    // A release with no horizontal movement just ends the drag; no settle or state
                    // change is dispatched.
                    if (direction != 0) {
                        // The end value depends only on direction and atEdge, not on distance.
                        // Away from an edge, a forward swipe animates to full width and a backward
                        // one to 0, each completing the page change. An edge swipe returns to its
                        // resting position.
                        settleAnimator = ValueAnimator.ofInt(
                                pixelOffset,
                                (direction < 0 ? !atEdge : atEdge) ? 0 : getMeasuredWidth());
                        settleAnimator.setDuration(250);
                        settleAnimator.setInterpolator(new LinearInterpolator());
                        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                                pixelOffset = (Integer) valueAnimator.getAnimatedValue();
                                pageOffset = pixelOffset / (float) getMeasuredWidth();
                                dispatchPageScrolled(currentPage, pageOffset, pixelOffset);
                            }
                        });
                        settleAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(final Animator animator) {
                                // When the animation ends, the page advances by direction,
                                // wrapped, unless a non-looping swipe hit the edge. The offsets
                                // then reset to zero before onPageSelected.
                                settling = false;
                                dispatchScrollState(ViewPager.SCROLL_STATE_IDLE);

                                if (looping || !atEdge) {
                                    currentPage = wrapPageIndex(currentPage + direction, pageCount);
                                }
                                dispatchPageScrolled(currentPage, 0, 0);
                                dispatchPageSelected(currentPage);
                            }
                        });
                        settleAnimator.start();
                        settling = true;

                        dispatchScrollState(ViewPager.SCROLL_STATE_SETTLING);
                    }
                    return true;
                }
                // not dragging: handled like a cancel
            }
            case MotionEvent.ACTION_CANCEL: {
                if (swipeCallback != null) {
                    swipeCallback.onSwipeEnded();
                    touchEvents.clear();
                }

                if (dragging) {
                    // Cancel never animates: it clears both flags and reports the unchanged
                    // current page as idle and selected.
                    settling = dragging = false;

                    dispatchScrollState(ViewPager.SCROLL_STATE_IDLE);
                    dispatchPageScrolled(currentPage, 0, 0);
                    dispatchPageSelected(currentPage);
                    return true;
                }
            }

        }
        return false;
    }

    public ValueAnimator settleAnimator;
    public ViewPager.OnPageChangeListener pageChangeListener;

    public void dispatchScrollState(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public void dispatchPageScrolled(int position, float offset, int offsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    public void dispatchPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Must be positive, because wrapPageIndex divides by it.
     */
    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

}
