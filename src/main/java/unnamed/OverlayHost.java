/*
 * Contract for a host backed by a View that gets and sets a Drawable and padding and reports
 * whether it is showing or animating.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface OverlayHost {
    View getView();

    Drawable getDrawable();

    void setDrawable(Drawable drawable);

    void setPadding(int left, int top, int right, int bottom);

    boolean isShowing();

    boolean isAnimating();
}
