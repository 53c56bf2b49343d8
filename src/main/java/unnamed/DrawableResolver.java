/*
 * Says whether it handles a Crosshair and supplies its Drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableResolver {
    boolean matches(Crosshair $crosshair);

    Drawable getDrawable(Crosshair $crosshair);
}
