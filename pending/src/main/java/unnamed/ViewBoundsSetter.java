package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * Sets view bounds using View.setLeftTopRightBottom().
 */
public class ViewBoundsSetter extends ViewBoundsBase {

    public static boolean useNativeSetter = true;

    @Override
    @SuppressLint("NewApi")
    public void applyBounds(View view, int left, int top, int right, int bottom) {
        if (useNativeSetter) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError ignored) {
                // The method is not available; don't try again.
                useNativeSetter = false;
            }
        }
    }
}
