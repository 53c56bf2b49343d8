/*
 * Moves a view by a chosen top and left offset from where layout placed it. onViewLayout records
 * the laid-out position, and applyOffsets shifts the view by the gap between that offset and the
 * view's current displacement. Call onViewLayout after every layout, or offsets are measured from
 * a stale position.
 */
package unnamed;

import androidx.core.view.ViewCompat;

import android.view.View;

/**
 * Utility helper for offsetting views.
 */
public class ViewOffsetHelper {

  public final View view;

  public int offsetTop;
  public int offsetLeft;
  public int layoutTop;
  public int layoutLeft;

  public boolean verticalOffsetEnabled = true;
  public boolean horizontalOffsetEnabled = true;

  public ViewOffsetHelper(View view) {
    this.view = view;
  }

  public void onViewLayout() {
    // Now grab the intended top and left
    layoutTop = view.getTop();
    layoutLeft = view.getLeft();
  }

  public void applyOffsets() {
    // Example: layoutTop 100 and current top 110 mean 10 is already applied; with offsetTop 25 the
    // view moves 15 more, to 125.
    ViewCompat.offsetTopAndBottom(view, offsetTop - (view.getTop() - layoutTop));
    ViewCompat.offsetLeftAndRight(view, offsetLeft - (view.getLeft() - layoutLeft));
  }

  public boolean setTopAndBottomOffset(int offset) {
    // Returns false, without moving the view, when vertical offsets are off or the value has not
    // changed.
    if (verticalOffsetEnabled && offsetTop != offset) {
      offsetTop = offset;
      applyOffsets();
      return true;
    }
    return false;
  }

  public boolean setLeftAndRightOffset(int offset) {
    if (horizontalOffsetEnabled && offsetLeft != offset) {
      offsetLeft = offset;
      applyOffsets();
      return true;
    }
    return false;
  }

  public int getTopAndBottomOffset() {
    return offsetTop;
  }
}
