package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Measures views with aspect ratio.
 */
public class ViewAspectMeasurer {

    /**
     * Contains the height and width measure specs. Mutable
     */
    public static class MeasureSpecs {
        public int widthMeasureSpec;
        public int heightMeasureSpec;
    }

    /**
     * Adjust the final view size (height or width), based on the specified aspect ratio.
     *
     * @param measureSpecs      The int measure specs. Mutable and will be changed.
     * @param aspectRatio       width/height to respect or negative if no aspect ratio should be applied
     * @param layoutParams      may be null
     * @param paddingWidth      The padding along the horizontal axis in pixels.
     * @param paddingHeight     The padding along the vertical axis in pixels.
     */
    public static void applyAspectRatio(MeasureSpecs measureSpecs, float aspectRatio, ViewGroup.LayoutParams layoutParams,
            int paddingWidth, int paddingHeight) {
        if (aspectRatio <= 0) {
            // no aspect ratio specified. Measure as always
            return;
        }
        if (layoutParams == null) {
            // no layout params specified: not possible to adjust with
            return;
        }
        // Height is checked first: if both height and width are 0 or WRAP_CONTENT, only the height
        // is derived from the width.
        if (isSpecialSize(layoutParams.height)) {
            int widthSize = View.MeasureSpec.getSize(measureSpecs.widthMeasureSpec) - paddingWidth;

            // E.g. width spec 300, paddings 20, ratio 2: (300-20)/2+20 = 160. The cast truncates.
            // An AT_MOST spec below this makes resolveSize shrink it, so the ratio is lost.
            int heightSize = (int)(widthSize / aspectRatio + paddingHeight);

            // resolve the desired size against the current spec, then make it exact
            measureSpecs.heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    View.resolveSize(heightSize, measureSpecs.heightMeasureSpec), View.MeasureSpec.EXACTLY);
        } else if (isSpecialSize(layoutParams.width)) {
            int heightSize = View.MeasureSpec.getSize(measureSpecs.heightMeasureSpec) - paddingHeight;
            // E.g. height spec 220, paddings 20, ratio 1.5: (220-20)*1.5+20 = 320.
            int widthSize = (int)(heightSize * aspectRatio + paddingWidth);

            // resolve the desired size against the current spec, then make it exact
            measureSpecs.widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    View.resolveSize(widthSize, measureSpecs.widthMeasureSpec), View.MeasureSpec.EXACTLY);
        }
    }

    /**
     * 0 and WRAP_CONTENT leave the size open to be derived from the ratio; MATCH_PARENT and fixed
     * sizes are kept.
     */
    public static boolean isSpecialSize(int size) {
        return size == 0 || size == ViewGroup.LayoutParams.WRAP_CONTENT;
    }


}
