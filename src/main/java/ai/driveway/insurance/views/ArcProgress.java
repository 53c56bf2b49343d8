/*
 * Draws a gauge as two round-capped arcs over the same bounds: a background arc of arcAngle
 * degrees and, on top of it, a finished arc covering progress/max of that angle, both centred on
 * the top of the view. Colours, widths, angle, max and progress come from XML attributes, and the
 * setters store a value and call invalidate, which is overridden to rebuild both paints first. A
 * paint gets a sweep-gradient shader only when its start and end colours are not white. A subset
 * of the state is kept in saved-instance bundles.
 */
package ai.driveway.insurance.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import unnamed.ResourceIdTable;

public class ArcProgress extends View {

    /**
     * The white defaults below act as unset markers: initPaints, buildColors and buildPositions
     * compare against Color.WHITE, so pure white cannot serve as a gradient colour.
     */
    public final int defaultFinishedColor = Color.BLACK;
    public final int defaultUnfinishedColor = Color.GRAY;
    public final int defaultStartColor = Color.WHITE;
    public final int defaultMiddleColor = Color.WHITE;
    public final int defaultEndColor = Color.WHITE;
    public final float defaultGradientOffset = 0.5f;
    public final int defaultUnfinishedStartColor = Color.WHITE;
    public final int defaultUnfinishedMiddleColor = Color.WHITE;
    public final int defaultUnfinishedEndColor = Color.WHITE;
    public final float defaultUnfinishedGradientOffset = 0.5f;
    public final int defaultMax = 100;
    public final float defaultArcAngle = 270f;
    public final int minimumSize;

    public final float defaultFinishedStrokeWidth;
    public final float defaultUnfinishedStrokeWidth;

    public final RectF arcBounds = new RectF();
    public int finishedStrokeColor;
    public int unfinishedStrokeColor;
    public int finishedStartColor;
    public int finishedMiddleColor;
    public int finishedEndColor;
    public float finishedGradientOffset;
    public int unfinishedStartColor;
    public int unfinishedMiddleColor;
    public int unfinishedEndColor;
    public float unfinishedGradientOffset;

    public int max;
    public int progress = 0;
    public float finishedStrokeWidth;
    public float unfinishedStrokeWidth;
    public float arcAngle;

    public Paint finishedPaint;
    public Paint unfinishedPaint;

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Computed before readAttributes because the default stroke widths are its fallbacks; with
        // density 2, 100dp gives 200.5, cast to 200.
        minimumSize = (int) dpToPx(getResources(), 100);
        defaultFinishedStrokeWidth = dpToPx(getResources(), 4);
        defaultUnfinishedStrokeWidth = dpToPx(getResources(), 2);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                ResourceIdTable.resourceIdSet020,
                defStyle,
                0
        );
        // setMax and setProgress at the end of readAttributes call invalidate, so paints are also
        // built during this call, before the view has been measured.
        readAttributes(attributes);
        attributes.recycle();
        initPaints();
    }

    /**
     * Centres a sweep gradient in the measured view and rotates it by the start angle, so colour
     * position 0 falls at the start of the arc. Before measurement the centre is (0,0); onMeasure
     * rebuilds the paints once the size is known.
     */
    public final Shader createGradientShader(
            int startColor,
            int middleColor,
            int endColor,
            float gradientOffset
    ) {
        int[] colors = buildColors(startColor, middleColor, endColor);
        float[] positions = buildPositions(middleColor, gradientOffset);

        Shader shader = new SweepGradient(
                getMeasuredWidth() / 2,
                getMeasuredHeight() / 2,
                colors, positions
        );

        float rotation = getStartAngle();
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        shader.setLocalMatrix(matrix);

        return shader;
    }

    /**
     * Reads each styled attribute index into its field with a default. max is applied before
     * progress so that setProgress compares against the attribute's max rather than the earlier
     * value.
     */
    public void readAttributes(TypedArray attributes) {
        finishedStrokeColor = attributes.getColor(
                1,
                defaultFinishedColor
        );
        unfinishedStrokeColor = attributes.getColor(
                9,
                defaultUnfinishedColor
        );
        finishedStrokeWidth = attributes.getDimension(
                6,
                defaultFinishedStrokeWidth
        );
        unfinishedStrokeWidth = attributes.getDimension(
                14,
                defaultUnfinishedStrokeWidth
        );
        finishedStartColor = attributes.getColor(
                5,
                defaultStartColor
        );
        finishedMiddleColor = attributes.getColor(
                3,
                defaultMiddleColor
        );
        finishedEndColor = attributes.getColor(
                2,
                defaultEndColor
        );
        finishedGradientOffset = attributes.getFloat(
                4,
                defaultGradientOffset
        );
        unfinishedStartColor = attributes.getColor(
                13,
                defaultUnfinishedStartColor
        );
        unfinishedMiddleColor = attributes.getColor(
                11,
                defaultUnfinishedMiddleColor
        );
        unfinishedEndColor = attributes.getColor(
                10,
                defaultUnfinishedEndColor
        );
        unfinishedGradientOffset = attributes.getFloat(
                12,
                defaultUnfinishedGradientOffset
        );
        arcAngle = attributes.getFloat(
                0,
                defaultArcAngle
        );
        setMax(attributes.getInt(7, defaultMax));
        setProgress(attributes.getInt(8, 0));
    }

    /**
     * Recreates both paints from the current fields. It runs on each invalidate and each measure,
     * so shaders follow the latest colours, angle and size. When a shader is set, it replaces the
     * flat stroke colour.
     */
    public void initPaints() {
        unfinishedPaint = new Paint();
        unfinishedPaint.setAntiAlias(true);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeCap(Paint.Cap.ROUND);
        unfinishedPaint.setColor(unfinishedStrokeColor);
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);

        // Both ends must be non-white for a gradient; otherwise the plain unfinishedStrokeColor is
        // used.
        if (unfinishedStartColor != Color.WHITE && unfinishedEndColor != Color.WHITE) {
            unfinishedPaint.setShader(
                    createGradientShader(
                            unfinishedStartColor,
                            unfinishedMiddleColor,
                            unfinishedEndColor,
                            unfinishedGradientOffset
                    )
            );
        }

        finishedPaint = new Paint();
        finishedPaint.setAntiAlias(true);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeCap(Paint.Cap.ROUND);
        finishedPaint.setColor(finishedStrokeColor);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);

        if (finishedStartColor != Color.WHITE && finishedEndColor != Color.WHITE) {
            finishedPaint.setShader(
                    createGradientShader(
                            finishedStartColor,
                            finishedMiddleColor,
                            finishedEndColor,
                            finishedGradientOffset
                    )
            );
        }
    }

    /**
     * The setters call this, so rebuilding the paints here is what carries new colours, widths and
     * angles into drawing.
     */
    @Override
    public void invalidate() {
        initPaints();
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: progress 50, max 100 and arcAngle 270 give a 135 degree sweep from the start
        // angle 135, ending straight up at 270.
        float finishedSweepAngle = (progress / (float) getMax()) * arcAngle;
        // At progress 0 the zero-length finished arc is placed at 0.01 degrees, near the 3 o'clock
        // direction, instead of at the start angle.
        float startAngle = progress == 0 ? 0.01f : getStartAngle();

        canvas.drawArc(arcBounds, getStartAngle(), arcAngle, false, unfinishedPaint);
        canvas.drawArc(arcBounds, startAngle, finishedSweepAngle, false, finishedPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                widthMeasureSpec,
                heightMeasureSpec
        );

        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Insets the bounds by half the finished stroke so that stroke stays inside the view;
        // width 300 with a stroke of 8 gives left 4 and right 296.
        arcBounds.set(
                finishedStrokeWidth / 2f,
                finishedStrokeWidth / 2f,
                measuredWidth - finishedStrokeWidth / 2f,
                MeasureSpec.getSize(heightMeasureSpec) - finishedStrokeWidth / 2f
        );

        // The gradient centre and rotation depend on the measured size, so the paints are rebuilt
        // here.
        initPaints();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked here, and max is restored before progress as in
        // readAttributes. Gradient colours and offsets are not in the bundle and keep the values
        // read from XML.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            finishedStrokeWidth = bundle.getFloat("finished_stroke_width");
            unfinishedStrokeWidth = bundle.getFloat("unfinished_stroke_width");
            setMax(bundle.getInt("max"));
            setProgress(bundle.getInt("progress"));
            finishedStrokeColor = bundle.getInt("finished_stroke_color");
            unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            arcAngle = bundle.getFloat("arc_angle");
            initPaints();
            // The superclass gets back the state it produced, which was nested under its own key.
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putFloat("finished_stroke_width", getFinishedStrokeWidth());
        bundle.putFloat("unfinished_stroke_width", getUnfinishedStrokeWidth());
        bundle.putInt("progress", getProgress());
        bundle.putInt("max", getMax());
        bundle.putInt("finished_stroke_color", getFinishedStrokeColor());
        bundle.putInt("unfinished_stroke_color", getUnfinishedStrokeColor());
        bundle.putFloat("arc_angle", getArcAngle());
        return bundle;
    }

    public void setArcAngle(float angle) {
        this.arcAngle = angle;
        invalidate();
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    public void setFinishedStrokeWidth(float finishedStrokeWidth) {
        this.finishedStrokeWidth = finishedStrokeWidth;
        this.invalidate();
    }

    /**
     * Non-positive values are ignored, keeping the previous max and skipping the redraw.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * Values above max wrap by modulo: with max 100, 150 becomes 50 and 200 becomes 0, while
     * exactly 100 is kept; negative values pass unchanged.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        invalidate();

    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float unfinishedStrokeWidth) {
        this.unfinishedStrokeWidth = unfinishedStrokeWidth;
        invalidate();
    }

    /**
     * Adds 0.5 so that an int cast rounds to the nearest pixel; the float results used for stroke
     * widths keep that extra half pixel.
     */
    public static float dpToPx(Resources resources, float dp) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * metrics.density + 0.5f;
    }

    /**
     * With a middle colour the array is start, middle, end, start; without it, start, end, start.
     * The trailing start colour runs the sweep back to the first colour across the gap, so both
     * ends of the gradient meet in the same colour.
     */
    public final int[] buildColors(int startColor, int middleColor, int endColor) {
        int[] colors;
        if (middleColor != Color.WHITE) {
            colors = new int[]{startColor, middleColor, endColor, startColor};
        } else {
            colors = new int[]{startColor, endColor, startColor};
        }
        return colors;
    }

    /**
     * Positions are fractions of the full circle, so the end colour lands where the arc ends. For
     * arcAngle 270 and offset 0.5 they are 0, 0.375, 0.75 and 1. Without a middle colour they are
     * 0, 0.75 and 1.
     */
    public final float[] buildPositions(int middleColor, float gradientOffset) {
        float[] positions;
        float arcAngle = this.arcAngle / 360f;
        if (middleColor != Color.WHITE) {
            positions = new float[]{0f, gradientOffset * arcAngle, arcAngle, 1.0f};
        } else {
            positions = new float[]{0f, arcAngle, 1.0f};
        }
        return positions;
    }

    /**
     * Canvas angles run clockwise from 3 o'clock and 270 points up, so this centres the arc on the
     * top. With arcAngle 270 the arc runs from 135 to 405, leaving the gap at the bottom.
     */
    public final float getStartAngle() {
        return 270f - arcAngle / 2f;
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public float getFinishedStrokeWidth() {
        return finishedStrokeWidth;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public int getSuggestedMinimumHeight() {
        return minimumSize;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return minimumSize;
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public float getUnfinishedStrokeWidth() {
        return unfinishedStrokeWidth;
    }
}
