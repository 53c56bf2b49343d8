/*
 * Draws an animated two-ring score chart: the outer ring fills to a primary value out of 100, the
 * inner ring to a secondary value, with a number in the center and curved labels at the ends of
 * the arcs. animateScore stores the values and, unless an animation is already running, starts a
 * 667 ms animator from 0 to 1. onDraw eases that progress to fill the rings and fade in the text
 * in stages. The setters change colors and the no-data and discount flags without redrawing, so
 * they take effect at the next draw. setDragOffset shifts the chart sideways during a swipe, and
 * discount mode converts between a score out of maxScore and a percentage.
 */
package com.pririvia.bestdriver.ui.view.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.earnix.android.drive_it.R;

import unnamed.BaseRingChartView;
import unnamed.ContextColors;
import unnamed.ResourceIdTable;
import unnamed.SdkUtils;

public class ChartView extends BaseRingChartView {
    public int mViewWidth;
    public int mViewHeight;

    // The outer ring size
    public float mRingSize;

    /**
     * Set from the drag direction; when it is not 0, onDraw adds an empty ring one view width
     * times this value to the side of the chart. animateScore resets it to 0.
     */
    public int mHighlightOffset;


    /**
     * Static, so all instances share these values; the block below switches them to 25 and 1 when
     * SdkUtils reports 10.
     */
    public static float maxScore = 15f;
    public static int yellowThreshold = 2;

    static {

        if(SdkUtils.getApiVersion() == 10) {
            maxScore = 25f;
            yellowThreshold = 1;
        }

    }

    // -------------------------------------------------------------------
    // Config properties set from XML attrs.

    // Relative size of the inner ring to the outer ring
    public float mRingRadiusRatio;

    // Scale of the center value text relative to the ring size
    public float mValueTextScale;

    public float mLabelTextSize;

    public float mLabelPadding;

    // Color of the outer ring
    public int mRingColor1;
    public int mRingColor2;

    // Color of the inner ring
    public int mInnerRingColor1;
    public int mInnerRingColor2;

    // Color of the empty sections of the outer ring
    public int mBackgroundRingColor1;
    public int mBackgroundRingColor2;

    // Color of the center text
    public int mTextColor;

    // Color of the arc labels
    public int mCategoriesTextColor;

    // Width of the outer ring
    public float mRingWidth;

    // Width of the inner rings
    public float mInnerRingWidth;

    // Font format to use
    public Typeface mTypeface;

    // -------------------------------------------------------------------
    // Cache these values

    // Cache the value text paint object
    public TextPaint mValueTextPaint;

    // Cache the label paint object
    public TextPaint mLabelTextPaint;

    // Last set center value
    public int mCurrentValue;
    public int mCurrentSecondaryValue;
    /**
     * True from the animator's start callback to its end callback; while it is true, animateScore
     * updates the values but starts nothing new.
     */
    public boolean mAnimating;
    public boolean mNoData;
    public ValueAnimator mAnimator;
    public float mProgress;
    public final String mPrimaryTitle;
    public final String mSecondaryTitle;
    public final AccelerateInterpolator mAcceleration = new AccelerateInterpolator();
    /**
     * Horizontal shift of the chart center, as a fraction of the view width.
     */
    public float mRingDrag;

    /**
     * With offset 0.3 and direction -1, the drag becomes 0.7: the center moves to 1.2 widths and
     * the empty ring sits at 0.2 widths. With direction 1, the drag becomes -0.3 and the center
     * sits at 0.2 widths.
     */
    public void setDragOffset(float offset, int direction) {
        mHighlightOffset = direction;
        if(offset == 0) {
            mRingDrag = 0;
        } else {
            if(direction < 0)
                mRingDrag = 1f - offset;
            else
                mRingDrag = -offset;
        }
        invalidate();
    }

    public boolean mDiscount = false;

    public void animateScore(int i, int secondary) {
        if(mDiscount) {
            // Float division turns a score into a percentage, e.g. 6 out of 15 becomes 40.
            mCurrentValue = Math.round((i / maxScore) * 100);
        } else {
            mCurrentValue = i;
        }
        mCurrentSecondaryValue = secondary;
        mHighlightOffset = 0;
        if(!mAnimating) {
            // A fresh animator, with its listeners, is built only when no run is active; during a
            // run, the new values are picked up by the frames still to come.
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(667);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener((ValueAnimator animation) -> {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();

            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimating = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mAnimating = true;
                }
            });
            mAnimator.start();
        }
    }

    /**
     * Constructor called when created from xml
     *
     * @param context The context
     * @param attrs   Attributes from the XML
     */
    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Create the paint objects we'll need
        mValueTextPaint = new TextPaint();
        mValueTextPaint.setAntiAlias(true);
        mValueTextPaint.setFakeBoldText(true);

        mLabelTextPaint = new TextPaint();
        mLabelTextPaint.setAntiAlias(true);

        mTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        // Get our preferences from XML
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIdTable.RateItemView);
        // Reads by position from the styled attribute array; unset colors default to black and
        // unset sizes to 1 px.
        mValueTextScale = a.getFloat(5, 1.0f);
        mTextColor = a.getColor(4, Color.BLACK);
        mLabelTextSize = a.getDimensionPixelSize(13, 1);
        mLabelPadding = a.getDimensionPixelSize(12, 1);
        mCategoriesTextColor = a.getColor(11, Color.BLACK);

        mBackgroundRingColor1 = a.getColor(7, Color.BLACK);
        mRingRadiusRatio = a.getFloat(0, 1.0f);
        mRingColor1 = a.getColor(8, Color.BLACK);
        mRingColor2 = a.getColor(9, Color.BLACK);
        mRingWidth = a.getDimensionPixelSize(10, 1);

        mInnerRingColor1 = a.getColor(1, Color.BLACK);
        mInnerRingColor2 = a.getColor(2, Color.BLACK);
        mInnerRingWidth = a.getDimensionPixelSize(3, 1);

        mPrimaryTitle = a.getString(14);
        mSecondaryTitle = a.getString(6);

        a.recycle();

        mValueTextPaint.setTypeface(mTypeface);
        mLabelTextPaint.setTypeface(mTypeface);
        mLabelTextPaint.setColor(mCategoriesTextColor);

        // Mirrors the first background color; onDraw uses it for the "--" text.
        mBackgroundRingColor2 = mBackgroundRingColor1;
    }


    public void drawArcLabel(Canvas canvas, String label, float cx, float cy, float ring, int value, float ringWidth, boolean secondary) {
        // Maps a percentage to radians around the full circle, e.g. 25 becomes π/2.
        float rad = value * 6.2831855f / 100f;
        boolean invert = (value < 25 || value >= 75);

        // invert text in the lateral arcs
        float extra = (invert ^ secondary) ? mLabelTextPaint.descent() : mLabelTextPaint.getTextSize();
        extra += (0.5f * ringWidth) + mLabelPadding;
        extra *= secondary ? -1 : 1;
        BaseRingChartView.drawTextOnArc(canvas, mLabelTextPaint, label, cx, cy, ring + extra, rad, invert ? 1 : -1);
    }

    /**
     * Below yellowThreshold the value gets yellow, otherwise green; with a threshold of 2, the
     * value 1 is yellow and 2 is green.
     */
    public final int resolveScoreColor(long value) {
        int resId = R.color.scoreColorGreen;
        if(value < yellowThreshold) {
            resId = R.color.scoreColorYellow;
        }
        return ContextColors.getColor(getContext(), resId);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Squares the linear progress, so 0.7 becomes 0.49.
        float mP = mAcceleration.getInterpolation(mProgress);

        float[] alpha = new float[4];

        // Staged fades: the center text over 0 to 0.45, the primary label over 0.4 to 0.5, the
        // inner ring fill over 0.5 to 0.95 and the secondary label over 0.9 to 1. Each ramp starts
        // at exactly 0, e.g. alpha[2] at 0.7 is 1 - 0.25/0.45 ≈ 0.44.
        alpha[0] = mP < 0.45f ? 1f - ((0.45f - mP) / 0.45f) : 1;

        alpha[1] = mP < 0.40f ? 0 : mP < 0.5f ? 1f - ((0.5f - mP) / 0.1f) : 1f;

        alpha[2] = mP < 0.5f ? 0 : mP < 0.95f ? 1f - ((0.95f - mP) / 0.45f) : 1f;

        alpha[3] = mP < 0.90f ? 0 : mP < 1 ? 1f - ((1f - mP) / 0.1f) : 1f;

        // Get the current size for our view
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();

        // Leaves room for labels on both sides: a 600x500 view with a label size of 30 gets a ring
        // size of 440 and an outer radius of 220.
        float minimumHeight = Math.min(mViewWidth, mViewHeight);
        float labelSize = mLabelTextSize + (0.5f * mRingWidth) + mLabelPadding;
        mRingSize = minimumHeight - (labelSize * 2);

        float chartFarRadius = mRingSize * 0.5f;
        float chartMediumRadius = chartFarRadius * mRingRadiusRatio;

        float effectiveOffset = (mRingDrag);
        // Center point on the canvas, shifted by the drag offset
        float concentricCircle1CenterX = mViewWidth * (0.5f + effectiveOffset);

        float concentricCircle1CenterY = mViewHeight * 0.5f;

        mValueTextPaint.setTextSize(mRingSize * mValueTextScale);
        mLabelTextPaint.setTextSize(mLabelTextSize);

        // Truncated to an int, so the center number counts up in whole steps; the inner fill
        // follows alpha[2] and only starts once the eased progress reaches 0.5.
        int highlight = (int) (mP * mCurrentValue);
        int highlight2 = (int) (alpha[2] * mCurrentSecondaryValue);

        // With no data outside discount mode, both rings are drawn as empty background; otherwise
        // the background covers highlight to 100 and the gradient covers 0 to highlight.
        if(mNoData && !mDiscount) {
            BaseRingChartView.drawArc(canvas, concentricCircle1CenterX, concentricCircle1CenterY, chartFarRadius, 0, 100, mRingWidth, mBackgroundRingColor1, 1f, false);
            BaseRingChartView.drawArc(canvas, concentricCircle1CenterX, concentricCircle1CenterY, chartMediumRadius, 0, 100, mInnerRingWidth, mBackgroundRingColor1, 1f, false);
        } else {
            BaseRingChartView.drawArc(canvas, concentricCircle1CenterX, concentricCircle1CenterY, chartFarRadius, highlight, 100, mRingWidth, mBackgroundRingColor1, 1f, false);
            BaseRingChartView.drawGradientArc(canvas, concentricCircle1CenterX, concentricCircle1CenterY, chartFarRadius, 0, highlight, mRingWidth, mRingColor1, mRingColor2);
            BaseRingChartView.drawGradientArc(canvas, concentricCircle1CenterX, concentricCircle1CenterY, chartMediumRadius, 0, highlight2, mInnerRingWidth, mInnerRingColor1, mInnerRingColor2);
        }

        if (mHighlightOffset != 0) {
            float highlightCircleCenterX = concentricCircle1CenterX + (mViewWidth * mHighlightOffset);
            BaseRingChartView.drawArc(canvas, highlightCircleCenterX, concentricCircle1CenterY, chartFarRadius, 0, 100, mRingWidth, mBackgroundRingColor1, 1f, false);
        }
        // With no data, "--" is drawn fully opaque in the background color; discount mode then
        // overrides the text and converts the percentage back to a score, e.g. 40 of 15 gives 6.
        String value;
        if (mNoData) {
            value = "--";
            mValueTextPaint.setColor(mBackgroundRingColor2);
            mValueTextPaint.setAlpha(0xff);
        } else {
            value = String.valueOf(highlight);
            mValueTextPaint.setColor(mTextColor);
            mValueTextPaint.setAlpha((int) (alpha[0] * 255));
        }
        if(mDiscount) {
            value = String.valueOf((int) (Math.round((highlight * maxScore) / 100D)));
            mValueTextPaint.setColor(mTextColor);
            mValueTextPaint.setAlpha((int) (alpha[0] * 255));
        }
        BaseRingChartView.drawCenteredText(canvas, mValueTextPaint, value, concentricCircle1CenterX, concentricCircle1CenterY, mDiscount);

        // arc labels are drawn only if we have data and are not in discount mode
        if (!mNoData && !mDiscount) {

            // The primary label fades with alpha[1], and the secondary label fades with alpha[3]
            // and appears only for a nonzero secondary value.
            mLabelTextPaint.setAlpha((int) (alpha[1]*255));
            if(!mDiscount) {
                drawArcLabel(canvas, mPrimaryTitle, concentricCircle1CenterX, concentricCircle1CenterY, chartFarRadius, mCurrentValue, mRingWidth, false);
            }

            mLabelTextPaint.setAlpha((int) (alpha[3]*255));
            if (mCurrentSecondaryValue != 0) {
                drawArcLabel(canvas, mSecondaryTitle, concentricCircle1CenterX, concentricCircle1CenterY, chartMediumRadius, mCurrentSecondaryValue, mInnerRingWidth, true);
            }
        }
    }

    /**
     * Colors both gradient ends and the center text by threshold; nothing here invalidates, so the
     * change shows at the next draw.
     */
    public void setDiscountUI(int value) {
        int color = resolveScoreColor(value);

        setRingColor1(color);
        setRingColor2(color);
        setMainTextColor(color);
    }

    /**
     * The inner ring is fixed to the primary color, and the outer ring and text take the given
     * color.
     */
    public void setScoreUI(int color) {
        setInnerRingColor1(ContextColors.getColor(getContext(), R.color.colorPrimary));
        setInnerRingColor2(ContextColors.getColor(getContext(), R.color.colorPrimary));
        setRingColor1(color);
        setRingColor2(color);
        setMainTextColor(color);
    }

    public void setDiscount(boolean discount) {
        mDiscount = discount;
    }

    public void setInnerRingColor1(int color){
        mInnerRingColor1 = color;
    }
    public void setInnerRingColor2(int color) {
        mInnerRingColor2 = color;
    }
    public void setMainTextColor(int color) {
        mTextColor = color;
    }

    public void setNoData(boolean nodata) {
        mNoData = nodata;
    }

    public void setRingColor1(int color1) {
        mRingColor1 = color1;
    }
    public void setRingColor2(int color2) {
        mRingColor2 = color2;
    }
}
