/*
 * Drawable for a nine-patch that clips itself to a path when clipping is on and draws normally
 * when it is off. When tracing is active, each draw is wrapped in a trace section.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;

public class ClippedNinePatchDrawable extends ClippedDrawableBase {

  public ClippedNinePatchDrawable(NinePatchDrawable drawable) {
    super(drawable);
  }

  @Override
  public void draw(Canvas canvas) {
    if (FrescoSystraceUtil.isTracing()) {
      FrescoSystraceUtil.beginNextSection("");
    }
    if (!isClippingEnabled()) {
      super.draw(canvas);
      if (FrescoSystraceUtil.isTracing()) {
        FrescoSystraceUtil.endSection();
      }
      return;
    }
    // Bounds are refreshed before the path, which is then applied to the canvas before the base
    // class draws into it.
    updateClipBounds();
    updateClipPath();
    canvas.clipPath(clipPath);
    super.draw(canvas);
    if (FrescoSystraceUtil.isTracing()) {
      FrescoSystraceUtil.endSection();
    }
  }
}
