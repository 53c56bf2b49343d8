/*
 * Draws a short scene on a fixed-height strip: a car sprite crosses the view, and each scene adds
 * its own extras, such as a fading trail, a lane swerve, a U-turn, a sun and moon, a scrolling
 * odometer or phone pop-ups. startAnimation records a state number, sets the duration and runs one
 * ValueAnimator from 0 to 1.667. Each update stores the value in mProgress and invalidates the
 * view, and onDraw switches on mAnimState to place the sprites for that value. Progress below
 * 0.667 draws nothing of this view's own, so each scene runs over an adjusted progress of 0 to 1.
 * onMeasure has to run first, because mViewWidth and mViewHeight feed every position.
 */
package com.pririvia.bestdriver.ui.view.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.earnix.android.drive_it.R;

import unnamed.BaseCustomView;
import unnamed.BitmapSprite;
import unnamed.CarSprite;
import unnamed.ThemeColors;

public class CarAnimationView extends BaseCustomView {

    /**
     * Car sprite drawn at quarter scale; onDraw rewrites its x and, in some scenes, laneOffset or
     * rotation each frame, and sets y just before drawing it.
     */
    public CarSprite mCar;


    public BitmapSprite mSun;
    public BitmapSprite mMoon;
    public Paint mPaint;
    public int mTintColor;
    /**
     * Latest animated value, in the range 0 to 1.667; the update listener writes it and onDraw
     * reads it.
     */
    public float mProgress = 0;
    /**
     * Cached x of the phone pop-up; 0 means "not computed yet", so getXOfPhoneDevice recomputes
     * while the result stays 0.
     */
    public int mPhoneX = 0;


    /**
     * Odometer frame and digit strips, loaded at a requested 240x240 and drawn at quarter scale
     * through drawBitmapAt.
     */
    public Bitmap mOdometerFrame;
    public Bitmap mWhiteDigits;
    public Bitmap mBlackDigits;

    public BitmapSprite mPhoneDevice;

    /**
     * A single animator reused by every startAnimation call; listeners added through setListener
     * stay attached across runs.
     */
    public ValueAnimator mAnimator;
    /**
     * Scene chosen by startAnimation; onDraw handles 1 to 8, and any other value draws only the
     * car.
     */
    public int mAnimState;

    /**
     * Set in onMeasure to 52dp whatever the parent asks, so the car's y and the trail rectangles
     * are measured from this fixed height.
     */
    public int mViewHeight;
    public int mViewWidth;
    /**
     * Returned from onTouchEvent; false by default, so touches pass through.
     */
    public boolean mTouchEnabled = false;

    public CarAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCar = new CarSprite(getContext());
        mCar.scale = 0.25f;
        mTintColor = ThemeColors.getThemeColor(context);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        // SRC_IN with a solid color repaints every bitmap drawn with mPaint in the theme tint and
        // keeps only the bitmap's alpha shape.
        mPaint.setColorFilter(new PorterDuffColorFilter(mTintColor, PorterDuff.Mode.SRC_IN));

        mSun = new BitmapSprite(getContext(), R.drawable.sun);
        mSun.setPivot(0.5f, 0.5f);
        mSun.scale = 0.25f;

        mMoon = new BitmapSprite(getContext(), R.drawable.moon);
        mMoon.setPivot(0.5f, 0.5f);
        mMoon.scale = 0.25f;

        mPhoneDevice = new BitmapSprite(getContext(), R.drawable.phone_sms_0001);
        mPhoneDevice.setPivot(0.5f, 0.5f);
        mPhoneDevice.scale = 0.58f;

        mOdometerFrame = BitmapSprite.loadBitmap(context, R.drawable.odometer_frame, 240, 240);
        mWhiteDigits = BitmapSprite.loadBitmap(context, R.drawable.odometer_digits_white, 240, 240);
        mBlackDigits = BitmapSprite.loadBitmap(context, R.drawable.odometer_digits_black, 240, 240);

        // The first 0.667 of the range is skipped by onDraw. With the linear interpolator and the
        // 2667 ms duration, about 1067 ms pass before drawing starts and the scene fills the
        // remaining 1600 ms; at 3667 ms the split is about 1467 ms and 2200 ms.
        mAnimator = ValueAnimator.ofFloat(0f, 1.667f);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * Inflates the layout only to measure the header title width, then places the phone at 1% of
     * the view width plus a quarter of the space the title leaves. For a width of 1080 and a title
     * of 400 this gives 11 + 170 = 181. The result depends on mViewWidth, so it needs onMeasure to
     * have run first.
     */
    private int getXOfPhoneDevice() {
        if(mPhoneX == 0) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.fragmet_trips_score, null);
            TextView textView = (TextView) v.findViewById(R.id.header_title_view);
            textView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            int w = textView.getMeasuredWidth();
            mPhoneX = Math.round(mViewWidth * 0.010f) + (mViewWidth - w) / 4 ;
        }
        return mPhoneX;
    }

    /**
     * Returns a quarter of dpToPx, so dp(4) equals one real dp, matching sprites drawn at 0.25
     * scale; dp(48) is 12 real dp.
     */
    public float dp(float value) {
        return dpToPx(value) * 0.25f;
    }

    /**
     * Draws the bitmap at (x, y), scaled by 0.25 around the pivot (p_x, p_y).
     * The alpha is applied to the paint passed in.
     */
    public void drawBitmapAt(Canvas c, Paint paint, Bitmap b, float x, float y, float p_x, float p_y, float alpha) {
        // The pre-operations apply first, so bitmap point (p_x, p_y) moves to the origin, is
        // scaled by 0.25 and then lands on (x, y).
        Matrix m = new Matrix();
        m.setTranslate(x, y);
        m.preScale(0.25f, 0.25f);
        m.preTranslate(-p_x, -p_y);
        // Alpha goes on the paint passed in, and it stays set for later draws that
        // use that paint.
        paint.setAlpha((int) (255 * alpha));
        c.drawBitmap(b, m ,paint);
    }

    /**
     * Fills the rectangle with a diagonal gradient running from white at the top-left to the tint
     * at the bottom-right; alpha scales the whole fill, and each call builds a new shader and
     * paint.
     */
    public void drawFadeRect(Canvas c, RectF p, float alpha) {
        LinearGradient lg = new LinearGradient(p.left, p.top, p.right, p.bottom,
                Color.WHITE, mTintColor, Shader.TileMode.CLAMP);

        Paint fadePaint = new Paint();
        fadePaint.setShader(lg);
        fadePaint.setAlpha((int) (255*alpha));

        c.drawRect(p, fadePaint);
    }

    public void drawOdometer(Canvas c, float x, float y, float progress, float alpha) {

        // The frame is drawn centered on x at quarter scale, so this is its left edge; the digit
        // window is then inset by dp(4) from it.
        float digitsX = x - ((mOdometerFrame.getWidth() * 0.5f *0.25f));
        digitsX += dp(4);
        float digitsY = y + dp(4);
        float w = dp(120) ;
        float h = dp(34);

        // draw frame. Scaled down.
        drawBitmapAt(c, mPaint, mOdometerFrame, x, y, mOdometerFrame.getWidth() * 0.5f, 0, alpha);

        c.save();
        // Clips to one digit-sized window; the digit strips drawn below would otherwise show every
        // row.
        c.clipRect(digitsX, digitsY, digitsX + w, digitsY + h);

        // each digit column scrolls at a different speed
        float[] scroll = new float[]{
                progress, 2* progress, 3 * progress,  progress * 4, 5 * progress, progress * 6
        };

        Paint black = new Paint();
        black.setAntiAlias(true);

        // Six columns, each w/6 wide. Columns 0 to 4 draw the black strip through the tinted
        // mPaint, and column 5 draws the white strip with an untinted paint. The pivot y of
        // dpToPx(34)*n, scaled by 0.25, shifts the strip up by n window heights (dp(34) each); for
        // example, n = 2.5 moves it up 2.5 rows.
        for(int i = 0; i < 6; i++) {

            boolean useBlack = i < 5;

            float n = scroll[i];

            // Wraps the scroll into 0 to under 10 rows, so a column scrolling six times faster
            // still stays on the strip.
            n = n %10;

            Paint p = useBlack ? mPaint : black;
            Bitmap bitmap = useBlack ? mBlackDigits : mWhiteDigits;

            drawBitmapAt(c, p, bitmap, digitsX + (i * w / 6), digitsY, 0, dpToPx(34) * n, alpha);
        }
        c.restore();
    }

    /**
     * Starts the animation for the given state.
     * @param state animation state
     */
    public void startAnimation(int state) {

        // start sprite parameters
        mAnimState = state;

        // Only sets the state here; the sprite's position comes from onDraw on each frame.
        mCar.setState(state);

        // total duration
        if(mAnimState == 8)
            mAnimator.setDuration(3667);
        else
            mAnimator.setDuration(2667);

        // Keeps the progress linear in time; each scene applies its own easing inside onDraw.
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        // super.onDraw still runs; only this view's own drawing is held back until progress
        // reaches 0.667.
        if(mProgress < 0.667f) {
            return;
        }
        float adjustedProgress = mProgress - 0.667f;
        boolean shouldDrawCar = true;

        // Most scenes set x = startX + fraction * (view width + car width), so a fraction of 1
        // carries the car one view width plus its own length past the start.
        switch(mAnimState) {
            case 1: {
                float progress = adjustedProgress;
                mCar.x = mCar.getStartX() + (progress * (mViewWidth + mCar.getWidth()));
            } break;
            case 2: {
                float progress;
                // Linear up to 0.25, then accelerating: at the end AccelerateInterpolator(0.333)
                // gives 0.75^0.666 ≈ 0.826, divided by 0.75 ≈ 1.10, so the fraction reaches about
                // 1.35 and the car leaves the view.
                if(adjustedProgress < 0.25f)
                    progress = adjustedProgress;
                else
                    progress = 0.25f + (new AccelerateInterpolator(0.333f).getInterpolation(adjustedProgress - 0.25f) / 0.75f);
                mCar.x = mCar.getStartX() + (progress * (mViewWidth + mCar.getWidth()));

                // gradient trail up to the car
                if(adjustedProgress >= 0.25f) {

                    // The trail runs from a quarter of the width up to the car, in a band from
                    // dp(48) to dp(18) above the bottom.
                    float leftX = mViewWidth * 0.25f;
                    float rightX = mCar.x;
                    float topY = mViewHeight - dp(48);

                    // Trail alpha falls from 0.75 at adjusted progress 0.25 to 0 at 1.0.
                    float p = (1f - ((adjustedProgress - 0.25f) /0.75f)) * 0.75f;

                    RectF r_carpot = new RectF(leftX, topY, rightX, mViewHeight - dp(18));
                    drawFadeRect(c, r_carpot, p);
                }
            } break;

            case 3: {

                float progress;

                // Decelerates into the midpoint (fraction 0.5) and then accelerates out to 1, so
                // the car slows down through the middle.
                if(adjustedProgress < 0.50f) {
                    progress = new DecelerateInterpolator(1.5f).getInterpolation(adjustedProgress * 2f) * 0.5f;
                } else
                    progress = 0.5f + (new AccelerateInterpolator(1.5f).getInterpolation((adjustedProgress - 0.50f) * 2f) * 0.5f);

                mCar.x = mCar.getStartX() + (progress * (mViewWidth + mCar.getWidth()));

                // The lane offset changes only between 0.25 and 0.5. t runs 0 to 1, and p rises to
                // 1 at t = 0.5 and falls back to 0, so at adjusted 0.375 the offset reaches its
                // extreme of -3.
                if(adjustedProgress < 0.25f || adjustedProgress > 0.50f) {
                    mCar.laneOffset = 0;
                } else {
                    float t = (adjustedProgress - 0.25f) / 0.25f;

                    float p;
                    if(t < 0.50f) {
                        p = new DecelerateInterpolator(1.5f).getInterpolation(t * 2f);
                    } else {
                        p = 1f - new AccelerateInterpolator(1.5f).getInterpolation((t - 0.50f) * 2f);
                    }

                    mCar.laneOffset = -p * 3f;
                }
            } break;

            case 4: {

                // go to the right
                float serpente = adjustedProgress;
                // Doubled, so the car crosses twice as fast as in the other scenes.
                mCar.x = mCar.getStartX() + (serpente * (mViewWidth + mCar.getWidth())) * 2f;

                // The trail's left edge is one view width behind the car, so the trail always
                // spans exactly the view width.
                float xpw = mCar.x - mViewWidth;

                float l = xpw;
                float r = mCar.x;
                float t = mViewHeight - dp(48);
                float b = mViewHeight - dp(18);

                // Trail alpha goes from 0.667 at the start down to 0.2 at the end.
                float p = (1f - adjustedProgress) * 0.467f + 0.200f;
                RectF r_carpot = new RectF(l, t, r, b);
                drawFadeRect(c, r_carpot, p);
            } break;

            case 5: {

                float progress;

                // The fraction goes out to 1 by the midpoint and back to 0 by the end, scaled by
                // 0.75, so the car drives three quarters of the way and returns.
                if(adjustedProgress < 0.5f) {
                    progress = (new DecelerateInterpolator().getInterpolation(adjustedProgress * 2f));
                } else
                    progress = 1f - new AccelerateInterpolator(1.5f).getInterpolation((adjustedProgress - 0.50f) * 2f);

                mCar.x = mCar.getStartX() + ((progress * (mViewWidth + mCar.getWidth()) ) * 0.75f);

                // Rotation stays at 0 until 0.333, sweeps to -180 by 0.5, then holds 180; -180 and
                // 180 are the same orientation, so the switch makes no visible jump.
                if (adjustedProgress < 0.333f) {
                    mCar.rotation = 0;
                } else if (adjustedProgress > 0.50f) {
                    mCar.rotation = 180f;
                } else {
                    mCar.rotation = -(((adjustedProgress - 0.333f) / 0.167f) * 180);
                }

            } break;

            case 6: {
                float transDark;
                float sunLevel = 0, moonLevel = 1;
                // The first and last 0.167 fade the sprites in and out with the car hidden; the
                // middle 0.666 moves the car from fraction 0 to 1. While the car is hidden, its x
                // keeps its last value.
                if(adjustedProgress < 0.167f) {
                    transDark = new AccelerateInterpolator().getInterpolation((adjustedProgress / 0.167f));
                    shouldDrawCar = false;
                } else if(adjustedProgress >= 0.833f) {
                    shouldDrawCar = false;
                    transDark = new AccelerateInterpolator().getInterpolation(1f - ((adjustedProgress - 0.833f) / 0.167f));
                } else {
                    transDark = 1f;
                    mCar.x = mCar.getStartX() + ((adjustedProgress - 0.167f) / 0.666f) * (mViewWidth + mCar.getWidth());
                }

                // The sun is fully up before 0.333, the sun and moon cross over between 0.333 and
                // 0.666, and after that the defaults leave the moon up and the sun down.
                if(adjustedProgress < 0.333f) {
                    sunLevel = 1f;
                    moonLevel = 0f;
                } else if (adjustedProgress < 0.666f) {
                    float n = adjustedProgress - 0.333f;
                    float t = n / 0.333f;
                    moonLevel = t;
                    sunLevel = 1f - t;
                }

                // At level 0 a sprite's center sits half its bitmap height below the bottom; at
                // level 1 it sits at mViewHeight - dp(100).
                float sun_h_2 = mSun.bitmap.getHeight() * 0.5f;
                float moon_h_2 = mMoon.bitmap.getHeight() * 0.5f;

                mSun.alpha = transDark;
                mSun.draw(
                        c, mPaint, mViewWidth * 0.20f, mViewHeight + sun_h_2 - sunLevel * (dp(100) + sun_h_2)
                );
                mMoon.alpha = transDark;
                mMoon.draw(
                        c, mPaint, mViewWidth * 0.80f, mViewHeight + moon_h_2 - moonLevel * (dp(100) + moon_h_2)
                );
            } break;

            case 7: {

                float transDark;
                if(adjustedProgress < 0.167f) {
                    transDark = new AccelerateInterpolator().getInterpolation((adjustedProgress / 0.167f));
                    shouldDrawCar = false;
                } else if(adjustedProgress >= 0.833f) {
                    shouldDrawCar = false;
                    transDark = new AccelerateInterpolator().getInterpolation(1f - ((adjustedProgress - 0.833f) / 0.167f));
                } else {
                    transDark = 1f;
                    mCar.x = mCar.getStartX() + ((adjustedProgress - 0.167f) / 0.666f) * (mViewWidth + mCar.getWidth());
                }

                // Column 0 scrolls two rows over the scene and column 5 twelve rows, the odometer
                // fading with the same transDark as the car timing.
                float scoreN = adjustedProgress * 2;
                drawOdometer(c, mViewWidth * 0.10f, dp(56), scoreN, transDark );

            } break;



            case 8: {
                float progress = 0f;

                // Three thirds, each adding 0.33 of the crossing: a decelerating third, an
                // accelerate-decelerate third and an accelerating third.
                if(adjustedProgress < 0.33f) {

                        progress = (new DecelerateInterpolator(1.5f).getInterpolation(adjustedProgress * 3f)) * 0.33f;

                } else if(adjustedProgress >= 0.33f && adjustedProgress < 0.66f) {

                        progress = 0.33f + (new AccelerateDecelerateInterpolator().getInterpolation((adjustedProgress - 0.33f) * 3f) * 0.33f);

                } else if(adjustedProgress >= 0.66f) {
                        progress = 0.66f + (new AccelerateInterpolator(1.5f).getInterpolation((adjustedProgress - 0.66f) * 3f) * 0.33f);
                }

                mCar.x = mCar.getStartX() + (progress * (mViewWidth + mCar.getWidth()));
                // Hidden by default on every frame. Each frame image covers a 0.07 window: the sms
                // frames between 0.10 and 0.45 and the ring frames between 0.60 and 0.95. A
                // progress that lands exactly on a boundary, such as 0.17, matches no window and
                // leaves the phone hidden for that frame.
                mPhoneDevice.alpha = 0;
                if(adjustedProgress > 0.10f && adjustedProgress < 0.17f)
                {
                    mPhoneDevice.alpha = 1;
                    mPhoneDevice.setImage(getContext(), R.drawable.phone_sms_0001);
                }
                if(adjustedProgress > 0.17f && adjustedProgress < 0.24000001f)
                {
                    mPhoneDevice.alpha = 1;
                    mPhoneDevice.setImage(getContext(), R.drawable.phone_sms_0002);
                }
                if(adjustedProgress > 0.24000001f && adjustedProgress < 0.31f)
                {
                    mPhoneDevice.alpha = 1;
                    mPhoneDevice.setImage(getContext(), R.drawable.phone_sms_0003);
                }
                if(adjustedProgress > 0.31f && adjustedProgress < 0.38f)
                {
                    mPhoneDevice.alpha = 1;
                    mPhoneDevice.setImage(getContext(), R.drawable.phone_sms_0004);
                }
                if(adjustedProgress > 0.38f && adjustedProgress < 0.45f)
                {
                    mPhoneDevice.alpha = 1;
                    mPhoneDevice.setImage(getContext(), R.drawable.phone_sms_0005);
                }

                if(adjustedProgress > 0.60f && adjustedProgress < 0.67f)
                {
                    mPhoneDevice.alpha = 1;
                    mPhoneDevice.setImage(getContext(), R.drawable.rings_0001);
                }
                if(adjustedProgress > 0.67f && adjustedProgress < 0.74f)
                {
                    mPhoneDevice.alpha = 1;
                    mPhoneDevice.setImage(getContext(), R.drawable.rings_0002);
                }
                if(adjustedProgress > 0.74f && adjustedProgress < 0.81f)
                {
                    mPhoneDevice.alpha = 1;
                    mPhoneDevice.setImage(getContext(), R.drawable.rings_0003);
                }
                if(adjustedProgress > 0.81f && adjustedProgress < 0.88f)
                {
                    mPhoneDevice.alpha = 1;
                    mPhoneDevice.setImage(getContext(), R.drawable.rings_0004);
                }
                if(adjustedProgress > 0.88f && adjustedProgress < 0.95f)
                {
                    mPhoneDevice.alpha = 1;
                    mPhoneDevice.setImage(getContext(), R.drawable.rings_0005);
                }

                // Both draw calls use the same cached x; the ring frames sit 4 px to the left and
                // dp(5) lower.
                if(adjustedProgress > 0.10f && adjustedProgress < 0.45f)
                    mPhoneDevice.draw(c, mPaint, getXOfPhoneDevice(), dp(62));

                if(adjustedProgress > 0.60f && adjustedProgress < 0.95f)
                    mPhoneDevice.draw(c, mPaint, getXOfPhoneDevice() -4, dp(67));

            } break;
        }

        if(shouldDrawCar) {
            // y is recomputed on every frame from the sprite's base y plus the current view
            // height.
            mCar.y = mCar.getBaseY() + mViewHeight;
            mCar.draw(c);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width from the parent but fixes the height at 52dp, whatever the parent's
        // mode.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = (int) dpToPx(52);
        mViewHeight = contentHeight;
        setMeasuredDimension(widthMeasureSpec, mViewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lets the base class handle the event, but whether the touch is consumed depends only on
        // mTouchEnabled.
        super.onTouchEvent(event);
        return mTouchEnabled;
    }

    /**
     * Null is ignored; each call adds another listener to the shared animator, and none are
     * removed.
     */
    public void setListener(Animator.AnimatorListener listener) {
        if(listener != null) {
            mAnimator.addListener(listener);
        }
    }
}
