/*
 * Draws a fill color shaped as a rounded rectangle or a circle, with an optional stroked border.
 * Setters store a value and, when it changes the geometry, rebuild the cached fill and stroke
 * paths through updatePaths before invalidating; color, alpha and filtering changes only
 * invalidate. draw then paints the cached paths with one shared Paint, applying the current alpha
 * to each color at draw time.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.Arrays;

public class RoundedCornerDrawable extends Drawable implements RoundedShape {

	// used to directly translate our radii to the format expected by {@link Path#addRoundRect()}, which takes 8 values.
	public final float[] cornerRadii = new float[8];
	// scratch space for the stroke path radii, allocated just once
	public final float[] scratchRadii = new float[8];
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * When true, both paths become circles and the corner radii are ignored.
	 */
	public boolean circle = false;
	/**
	 * Zero means no border is stroked.
	 */
	public float borderWidth = 0;
	public float padding = 0;
	public int borderColor = 0;
	/**
	 * When true, the fill is inset by the border width as well, so it ends at the border's inner
	 * edge rather than running under it.
	 */
	public boolean borderInside = false;

	public boolean filterBitmap = false;

	// paths used to draw
	public final Path fillPath = new Path();
	public final Path strokePath = new Path();
	public int fillColor = 0;
	public final RectF bounds = new RectF();
	public float[] innerRadii;
	public int alpha = 255;

	public RoundedCornerDrawable(int fillColor) {
		setFillColor(fillColor);
	}

	@Override
	public void setBorder(int color, float width) {
		// A color change alone leaves the paths valid, so only a redraw is requested; a width
		// change moves both paths.
		if (this.borderColor != color) {
			this.borderColor = color;
			invalidateSelf();
		}
		if (this.borderWidth != width) {
			this.borderWidth = width;
			updatePaths();
			invalidateSelf();
		}
	}

	@Override
	public void setCircle(boolean isCircle) {
		this.circle = isCircle;
		updatePaths();
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// draw background
		paint.setColor(ColorUtils.withAlpha( fillColor, alpha));
		paint.setStyle(Paint.Style.FILL);
		paint.setFilterBitmap(isPaintFilterBitmap());
		canvas.drawPath( fillPath, paint);

		// The same Paint is reused, so style, color and width are set afresh for the stroke pass.
		if (borderWidth != 0) {
			// draw borders
			paint.setColor(ColorUtils.withAlpha( borderColor, alpha));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			canvas.drawPath( strokePath, paint);
		}
	}

	@Override
	public void setPadding(float padding) {
		if (this.padding != padding) {
			this.padding = padding;
			updatePaths();
			invalidateSelf();
		}
	}

	public void setFillColor(int fillColor) {
		if (this.fillColor != fillColor) {
			this.fillColor = fillColor;
			invalidateSelf();
		}
	}

	public boolean isPaintFilterBitmap() {
		return filterBitmap;
	}

	@Override
	public void setPaintFilterBitmap(boolean filterBitmap) {
		if (this.filterBitmap != filterBitmap) {
			this.filterBitmap = filterBitmap;
			invalidateSelf();
		}
	}

	public final void updatePaths() {
		strokePath.reset();
		fillPath.reset();

		// bounds is scratch space: it is inset for the stroke, restored, inset for the fill and
		// restored again, ending equal to the drawable bounds.
		bounds.set(getBounds());
		// A stroke is centered on its path, so insetting by half the width keeps it inside the
		// bounds; for 100x100 bounds and width 4 the stroke path runs from 2 to 98.
		bounds.inset(borderWidth / 2, borderWidth / 2);

		if (circle) {
			// draw circle path
			final float smallest = Math.min( bounds.width(),  bounds.height());
			final float radius = smallest / 2f;

			strokePath.addCircle( bounds.centerX(),  bounds.centerY(), radius, Path.Direction.CW);
		} else {
			// draw rounded rect path
			for (int i = 0; i < scratchRadii.length; i++) {
				// These radii follow the stroke's half-border inset and add the padding: corner
				// 10, padding 0 and width 4 give 8.
				scratchRadii[i] = cornerRadii[i] + padding - (borderWidth / 2);
			}

			strokePath.addRoundRect(bounds, scratchRadii, Path.Direction.CW);
		}

		bounds.inset(-borderWidth / 2, -borderWidth / 2);

		// With padding 3 and an inside border of width 4, the fill is inset by 7 on each side;
		// with the border outside, it is inset by 3 only.
		float paddingBorderWidth = padding + (borderInside ? borderWidth : 0);
		bounds.inset(paddingBorderWidth, paddingBorderWidth);

		if (circle) {
			// draw circle path
			final float smallest = Math.min( bounds.width(), bounds.height());
			final float radius = smallest / 2f;

			fillPath.addCircle( bounds.centerX(),  bounds.centerY(), radius, Path.Direction.CW);
		} else {
			if (borderInside) {
				if (innerRadii == null) {
					innerRadii = new float[8];
				}
				// Radius for inner bounds = cornerRadius - borderWidth
				for (int i = 0, len = innerRadii.length; i < len; i++) {
					// A corner of 10 with width 4 gives an inner radius of 6.
					innerRadii[i] = cornerRadii[i] - borderWidth;
				}

				fillPath.addRoundRect( bounds, innerRadii, Path.Direction.CW);
			} else {
				fillPath.addRoundRect( bounds, cornerRadii, Path.Direction.CW);
			}
		}

		bounds.inset(-paddingBorderWidth, -paddingBorderWidth);
	}

	@Override
	public void setBorderInside(boolean isBorderInside) {
		if (borderInside != isBorderInside) {
			borderInside = isBorderInside;
			updatePaths();
			invalidateSelf();
		}
	}

	@Override
	public void setCornerRadii(float[] radii) {
		if (radii == null) {
			Arrays.fill( cornerRadii, 0);
		} else {
			// The eight values are an x and y radius for each of the four corners, in the order
			// Path.addRoundRect expects; they are copied, so later edits to the caller's array
			// have no effect.
			Preconditions.checkArgument(radii.length == 8, "radii should have exactly 8 values");
			System.arraycopy(radii, 0,  cornerRadii, 0,
					8);
		}
		updatePaths();
		invalidateSelf();
	}

	@Override
	public void onBoundsChange( Rect bounds) {
		super.onBoundsChange(bounds);
		// Paths are built from the current bounds, so any resize needs a rebuild.
		updatePaths();
	}

	@Override
	public void setAlpha(int alpha) {
		if (alpha != this.alpha) {
			this.alpha = alpha;
			invalidateSelf();
		}
	}

	@Override
	public void setColorFilter( ColorFilter colorFilter) {

	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	@Override
	public int getOpacity() {
		// Opacity reflects only the fill color with alpha, not the border.
		return ColorUtils.opacityOf(ColorUtils.withAlpha( fillColor, alpha));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static RoundedCornerDrawable fromColorDrawable( final ColorDrawable mask) {
		// Only the color is taken from the source drawable.
		return new RoundedCornerDrawable(mask.getColor());
	}
}
