/*
 * Grows a view's height linearly from zero toward h, then hands it back to WRAP_CONTENT at the
 * end.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

class ExpandAnimation(private val v: View, private val h: Int) : Animation() {
    override fun applyTransformation(i: Float, t: Transformation) {
        // E.g. h=200 at i=0.5 gives 100.
        val height = if (i == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (h * i).toInt()
        v.layoutParams.height = height
        v.requestLayout()
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
