/*
 * Callback that receives a view's layout edges along with an index and an int array of bounds.
 */
package unnamed;

import android.view.View;

public interface ViewLayoutListener extends BaseCallback {
    void onLayout(View view, int left, int top, int right, int bottom, int index, int[] bounds);
}
