/*
 * Draws one circle centred in the view; setTripComplete switches it between outline and filled,
 * and only a real change triggers a redraw.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * One punch of the qualifying-trips card: an outlined circle, filled once its trip is complete.
 */
class QualifiedTripView(context: Context) : View(context) {

    private var complete = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 2f * context.resources.displayMetrics.density
    }

    fun setTripComplete(complete: Boolean) {
        if (this.complete == complete) return
        this.complete = complete
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = ThemeColors.getPrimaryColor(context)
        paint.style = if (complete) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
        // The stroke is centred on the radius, so half its width is taken off each side to keep it
        // inside the bounds: a 40×40 view at density 2 has a 4 px stroke, a radius of 18, and its
        // outer edge lands at 20.
        val radius = (Math.min(width, height) - paint.strokeWidth) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
