/*
 * Draws a scrolling bar graph of the amplitude reported by an AmplitudeSource. Each onDraw writes
 * the newest amplitude into the last of 21 levels and shifts the array left once per 50 ms of
 * elapsed time. It then draws the first 20 levels as bars mirrored about the vertical centre.
 * onSizeChanged stores the size, derives the bar metrics and starts the loop. While running, each
 * draw posts another invalidate, so frames repeat until stopAnimating clears the flag.
 */
package ai.driveway.insurance.ui.crsh_kit.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.earnix.android.drive_it.R;

public class Visualizer extends View {

    public AmplitudeSource amplitudeSource;

    public int height;
    public int width;
    /**
     * Width of one bar slot, so 20 bars fill the width less 20 px on each side; for example, a
     * width of 440 gives 20.
     */
    public float barStep;
    /**
     * Vertical inset of this view, computed from its own height.
     */
    private int barInset = 10;
    public final Resources resources;

    public Visualizer(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = getResources();
        init();

    }

    public final void init() {

        allocateLevels();
        initPaint();
    }

    public Paint paint = new Paint();

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.FILL);
    }

    public final void updateBarMetrics() {
        // barInset acts as a vertical inset. For example, height 100 gives 25, so a level of 1
        // reaches 25 px from the centre.
        barInset = height / 4;
        barStep = (width - 40.0F) / 20.0F;
    }

    public float[] levels;

    public final boolean isFlat() {

        // With 21 levels, i runs 19, 18, 17, so this is true when the last four entries are equal.
        for (int i = levels.length - 2; i > levels.length - 2 - 3; i--) {
            if (levels[i] != levels[levels.length - 1])
                return false;
        }
        return true;
    }


    public void resetLevels() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = 0;
        }
        lastFrameTime = 0;
        smallTime = 0;
        Log.d("tester", "reset");
    }

    public boolean running = false;
    public long lastFrameTime;

    public void startAnimating() {
        running = true;
        postInvalidate();
    }

    public final void shiftLevels() {


        for (int i = 1; i < levels.length; i++) {
            levels[i - 1] = levels[i];
        }

        // After the shift the last slot keeps its old value and repeats until a positive sample
        // replaces it. Once four entries match, it is zeroed so the graph falls back to the
        // baseline.
        if (isFlat()) {
            levels[levels.length - 1] = 0;
        }
    }

    public void restartAnimating() {
        running = true;
        resetLevels();
        // A redraw is posted so the loop restarts with zeroed levels.
        postInvalidateDelayed(0);
    }

    public void stopAnimating() {
        running = false;
        // No redraw is posted, so the last frame stays on screen until something else invalidates
        // the view.
        resetLevels();
    }

    public final void allocateLevels() {
        // 20 drawn bars plus index 20, which receives each sample but is only drawn after it
        // shifts left.
        levels = new float[21];


    }

    public void setCallback(AmplitudeSource amplitudeSource) {
        this.amplitudeSource = amplitudeSource;
    }


    public final void sampleVolume() {

        if (amplitudeSource != null) {
            // The amplitude is scaled by 32762, so 16381 gives 0.5; zero or negative values leave
            // the previous level in place.
            float r = amplitudeSource.getAmplitude() / 32762f;
            if (r > 0)
                levels[levels.length - 1] = r;


            Log.d("tester", "setVolumeLevel: " + levels[levels.length - 1]);
        }

    }

    public float smallTime = 0;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Time in ms between shifts of the levels.
        long time = 50;


        // The first frame after a reset only records a timestamp, so no time is counted for it.
        if (lastFrameTime != 0) {
            smallTime += (System.currentTimeMillis() - lastFrameTime);
        }
        lastFrameTime = System.currentTimeMillis();


        sampleVolume();

        // At most one shift per frame, with the remainder carried over; for example, 120 ms shifts
        // once and leaves 70, so the next frame shifts again.
        if (smallTime > time) {
            shiftLevels();
            smallTime -= time;
        }

        int padding = 20;
        for (int i = 0; i < levels.length - 1; i++) {
            float left = padding + i * barStep;
            float right = padding + (i + 1) * barStep - 2;

            //invert Y axis
            float bottom = height / 2 - (height / 2 - barInset) * levels[i] - 1;
            float top = height / 2 + (height / 2 - barInset) * levels[i] + 1;

            canvas.drawRect(left, bottom, right, top, paint);
        }

        if (running) {
            scheduleRedraw();
        }


    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        this.width = width;
        this.height = height;

        updateBarMetrics();
        // Each size change also restarts the redraw loop by setting running.
        startAnimating();
    }

    public final void scheduleRedraw() {

        postInvalidateDelayed(0);
    }

    public interface AmplitudeSource {
        int getAmplitude();
    }
}
