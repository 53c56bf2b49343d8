/*
 * Target that reports whether it is ready and accepts a drawable and four integer bounds.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableHost {
    boolean isReady();

    void setBounds(int i, int i2, int i3, int i4);

    void setDrawable(Drawable drawable);
}
