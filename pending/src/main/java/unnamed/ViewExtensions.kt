/*
 * Stores the given owner object as a tag on this view under the backPressedOwner id.
 */
package unnamed

import android.view.View

fun View.setBackPressedOwner(onBackPressedDispatcherOwner: bt1) {
    setTag(R.id.backPressedOwner, onBackPressedDispatcherOwner)
}
