/*
 * Shrinks a view's height linearly from h toward zero, then sets it GONE at the end instead of
 * leaving zero height.
 */
package unnamed

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class CollapseAnimation(private val v: View, private val h: Int) : Animation() {
    override fun applyTransformation(i: Float, t: Transformation) {
        if (i == 1f) {
            v.visibility = View.GONE
        } else {
            // E.g. h=200 at i=0.25 gives 150.
            v.layoutParams.height = h - (h * i).toInt()
            v.requestLayout()
        }
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
