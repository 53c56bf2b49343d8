/*
 * Derives layout sizes for a bar-style UI from the wrapped context's current resources and
 * configuration. The screen-size class and the half-width are recomputed on every call, so they
 * follow rotation and resizing. The bar height comes from the themed action-bar style, and it is
 * capped on non-tablets.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class LayoutSizeHelper {

	public Context context;

	public LayoutSizeHelper(Context context) {
		this.context = context;
	}

	public static LayoutSizeHelper create(Context context) {
		return new LayoutSizeHelper(context);
	}

	/**
	 * Returns a size class from 2 to 5. A 411x731 dp phone passes both blocks and has width of at
	 * least 360, so it gets 3; a 320 dp-wide screen gets 2. A width from 500 to 600 dp gets 4. Any
	 * smallest width or width above 600 dp gets 5.
	 */
	public int getScreenSizeClass() {
		Configuration configuration = context.getResources().getConfiguration();
		int dpiX = configuration.screenWidthDp;
		int dpiY = configuration.screenHeightDp;
		
		if (configuration.smallestScreenWidthDp <= 600 && dpiX <= 600
				&& (dpiX <= 960 || dpiY <= 720) && (dpiX <= 720 || dpiY <= 960)) {
			if (dpiX < 500 && (dpiX <= 640 || dpiY <= 480) && (dpiX <= 480 || dpiY <= 640)) {
				if (dpiX >= 360)
					return 3;

				return 2;
			}
			return 4;
		}

		return 5;
	}

	public int getActionBarHeight() {
		// The TypedArray must be recycled once the height has been read.
		TypedArray a = context.obtainStyledAttributes(null, Styleables.actionBar, Attrs.actionBarStyle, 0);
		int result = a.getLayoutDimension(Styleables.actionBarHeight, 0);
		a.recycle();
		
		Resources r = context.getResources();

		// On non-tablets the height is capped by the max stacked height dimension; on tablets it
		// is returned as styled.
		if (!isTablet())
			result = Math.min(result, r.getDimensionPixelSize(Dimens.maxStackedHeight));

		return result;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean targetsOldSdk() {
		return context.getApplicationInfo().targetSdkVersion < 14;
	}

	public int getHalfScreenWidth() {
		// Integer division rounds down, so a width of 1081 px gives 540.
		return context.getResources().getDisplayMetrics().widthPixels / 2;
	}

	public int getDefaultHeight() {
		return context.getResources().getDimensionPixelSize(Dimens.defaultHeight);
	}

	public boolean isTablet() {
		return context.getResources().getBoolean(Bools.isTablet);
	}
}
