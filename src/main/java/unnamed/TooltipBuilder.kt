/*
 * The bubble is built only in show(). The setters just store resource ids and flags, and each
 * show() call builds a fresh view tree and a new PopupWindow from them. Every size is given in dp
 * and converted with the anchor's display metrics.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A small explanation bubble (title and text) shown below an anchor view.
 */
class TooltipBuilder(private val activity: Activity?, private val anchor: View) {

    /**
     * A resource id of 0 means unset, and show() then adds no title or text view for it.
     */
    private var titleRes = 0
    private var textRes = 0
    private var arrowEnabled = false
    private var cancelable = false

    fun setTitle(resId: Int): TooltipBuilder {
        titleRes = resId
        return this
    }

    fun setText(resId: Int): TooltipBuilder {
        textRes = resId
        return this
    }

    fun setArrowEnabled(): TooltipBuilder {
        arrowEnabled = true
        return this
    }

    fun setCancelable(cancelable: Boolean): TooltipBuilder {
        this.cancelable = cancelable
        return this
    }

    fun show(): PopupWindow? {
        // show() builds nothing and returns null when there is no activity or the activity is
        // finishing.
        val context = activity ?: return null
        if (context.isFinishing) return null
        // dp() multiplies by the screen density and truncates, so on a density of 3 this padding
        // is 36 px.
        val pad = dp(12f)

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        if (arrowEnabled) {
            // A small square turned 45 degrees, half hidden under the bubble, points at the anchor.
            val arrow = View(context)
            arrow.background = ColorDrawable(BUBBLE_COLOR)
            arrow.rotation = 45f
            val lp = LinearLayout.LayoutParams(dp(12f), dp(12f))
            // The arrow is inset by the same padding as the bubble's text, so it sits above where
            // the text begins.
            lp.leftMargin = pad
            lp.bottomMargin = -dp(6f)
            content.addView(arrow, lp)
        }
        val bubble = LinearLayout(context)
        bubble.orientation = LinearLayout.VERTICAL
        bubble.setPadding(pad, pad, pad, pad)
        bubble.background = GradientDrawable().apply {
            setColor(BUBBLE_COLOR)
            cornerRadius = dp(6f).toFloat()
        }
        if (titleRes != 0) {
            bubble.addView(TextView(context).apply {
                setText(titleRes)
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            })
        }
        if (textRes != 0) {
            bubble.addView(TextView(context).apply {
                setText(textRes)
                setTextColor(Color.WHITE)
            })
        }
        content.addView(bubble)

        // The popup wraps its content, and the transparent window background lets the rounded
        // bubble and the rotated arrow show their own shapes.
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // cancelable sets both outside touch and focus, so a cancelable popup also closes on an
        // outside tap or on back.
        popup.isOutsideTouchable = cancelable
        popup.isFocusable = cancelable
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Without cancel on outside touch, a tap on the bubble closes it.
        content.setOnClickListener { popup.dismiss() }
        // The popup drops below the anchor with no offset, aligned to the anchor's start edge.
        popup.showAsDropDown(anchor, 0, 0, Gravity.START)
        return popup
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, anchor.resources.displayMetrics).toInt()

    companion object {
        // An opaque ARGB colour shared by the arrow and the bubble, so the two read as one shape.
        private const val BUBBLE_COLOR = 0xFF37474F.toInt()
    }
}
