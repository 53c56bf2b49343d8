/*
 * Callbacks for a car app surface's lifecycle, visible areas and gestures. Every method has an
 * empty default, so implementers override only the events they need.
 */
package unnamed;

import android.graphics.Rect;

import androidx.car.app.SurfaceContainer;

public interface SurfaceListener {

  default void onPrimaryAreaChanged(Rect rect) {
  }

  default void onSurfaceAttached(SurfaceContainer container) {

  }

  default void onSurfaceDetached(SurfaceContainer container) {

  }

  default void onSecondaryAreaChanged(Rect rect) {
  }

  default void onFling(float velocityX, float velocityY) {
  }

  default void onScale(float focusX, float focusY, float scaleFactor) {
  }

  default void onScroll(float distanceX, float distanceY) {
  }


}
