/*
 * Expands or collapses an extra section under a header when its button or footer is tapped, by
 * animating the view's own height. animateExpand records the collapsed height and pins the title
 * and button at their current tops so they stay put while the view grows. It then animates to a
 * height that fits the expandable section. animateCollapse animates back to the recorded height
 * and restores the centred layout. The shown and animating flags guard onClick so taps during an
 * animation are ignored.
 */
package com.pririvia.bestdriver.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.earnix.android.drive_it.R

class HeaderView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), View.OnClickListener {
    /**
     * True while expanded. It flips as soon as an animation starts, not when it ends.
     */
    var shown = false
    var animating = false
    /**
     * Collapsed height recorded at the start of each expand and used as the collapse target. It
     * stays 0 until the first expand.
     */
    var myHeight = 0

    /**
     * Taken from the button's inflated params during expand so collapse can rebuild the params
     * with the same right margin.
     */
    var buttonRightMargin = 0
    lateinit var button: ImageView
    lateinit var headerTitleView: TextView
    lateinit var expandable: LinearLayout
    lateinit var body: TextView
    lateinit var footer: LinearLayout

    private fun updateHeight(valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue as Int
        // Each frame replaces the layout params with full-width LinearLayout params of the
        // animated height, so the parent must accept LinearLayout.LayoutParams.
        val linearLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, value)
        this.layoutParams = linearLayoutParams
    }

    fun animateCollapse() {
        // Starts from the current measured height, so a collapse after a completed expand runs
        // from the expanded height back to myHeight.
        val animator = createHeightAnimator(measuredHeight, myHeight)

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // Hidden only at the end so the section stays visible while the view shrinks.
                expandable.visibility = View.GONE

                var params = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                headerTitleView.setLayoutParams(params)

                params = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, buttonRightMargin, 0)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                button.setLayoutParams(params)
                animating = false
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animator.start()
    }

    fun setTitleAndBody(title: CharSequence, text: CharSequence) {
        headerTitleView.text = title
        body.text = text

    }

    fun animateExpand() {
        myHeight = measuredHeight
        expandable.visibility = View.VISIBLE

        // Measures at the exact current width and unlimited height to learn the section's natural
        // height before layout.
        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        expandable!!.measure(widthMeasureSpec, heightMeasureSpec)
        val diffHeightMeasureSpec = myHeight - expandable!!.top
        val finalHeightTarget = expandable!!.measuredHeight
        // Part of the section already fits inside the collapsed height, so only the rest is added.
        // Example: myHeight 100, expandable top 80 gives 20; measured height 150 gives 100 + (150
        // - 20) = 230.
        val targetHeight = myHeight + (finalHeightTarget - diffHeightMeasureSpec)

        var topHeader = headerTitleView!!.top
        var params = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The top margin replaces vertical centring, which would otherwise slide the title down as
        // the height grows.
        params.setMargins(0, topHeader, 0, 0)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        headerTitleView.setLayoutParams(params)
        var topButton = button!!.top
        buttonRightMargin = (button!!.layoutParams as MarginLayoutParams).rightMargin
        params = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(0, topButton, buttonRightMargin, 0)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        button!!.setLayoutParams(params)

        val animator = createHeightAnimator(myHeight, targetHeight)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    fun createHeightAnimator(start: Int, end: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        // 333 milliseconds, shared by expand and collapse.
        animator.duration = 333
        animator.addUpdateListener { valueAnimator -> updateHeight(valueAnimator) }

        return animator
    }

    override fun onClick(v: View) {
        // Taps during either animation are dropped, so the flags and layout params cannot get out
        // of step.
        if (animating) return
        if (shown) {
            animateCollapse()
            shown = false
        } else {
            animateExpand()
            shown = true
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate();
        button = findViewById(R.id.header_button_view);
        headerTitleView = findViewById(R.id.header_title_view);
        expandable = findViewById(R.id.header_expandable_view);
        body = findViewById(R.id.header_body_view);
        footer = findViewById(R.id.header_footer_view);

        button.setOnClickListener(this);
        // Both the button and the footer toggle the header.
        footer.setOnClickListener(this);
    }
    /**
     * Only the title and body fade; super is not called, so the view's own alpha and its other
     * children are unaffected.
     */
    override fun setAlpha(alpha: Float) {
        this.headerTitleView.setAlpha(alpha);
        this.body.setAlpha(alpha);
    }

}
