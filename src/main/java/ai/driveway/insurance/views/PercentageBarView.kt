/*
 * Shows a percentage as a bar whose width animates from zero to a target, with a label, an
 * optional avatar and a glow color. Each constructor inflates the layout into binding, which every
 * setter then uses. Once a fixed text is set, it replaces the animated percentage label.
 */
package ai.driveway.insurance.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.earnix.android.drive_it.R
import java.text.NumberFormat
import unnamed.DriverSnapshot
import unnamed.ViewPercentageBarBinding

open class PercentageBarView : FrameLayout
{
    lateinit var binding : ViewPercentageBarBinding
    
    // Holds the target as soon as it is set, so getPercent returns the target even while the bar
    // is still animating.
    private var percent : Float = 0.0f
    private var text : String? = null
    // Kept so that a new setPercent call can cancel a running animation.
    private var currentAnimator : ValueAnimator? = null
    
    // Duration in milliseconds.
    private val animationDuration = 1000
    
    constructor(context: Context)
        :super(context)
    {
        inflateLayout()
    }
    
    constructor(context: Context, attrs: AttributeSet)
    :super(context,attrs)
    {
        inflateLayout()
    }
    
    fun setAvatar(avatar : DriverSnapshot?)
    {
        if (avatar == null)
            // INVISIBLE keeps the avatar's space in the layout.
            binding.avatarView.visibility = View.INVISIBLE
        else {
            binding.avatarView.setAvatar(avatar)
            binding.avatarView.visibility = View.VISIBLE
        }
    }
    
    fun setAvatarInvertedColors(invertedColors : Boolean)
    {
        binding.avatarView.setInvertedColors(invertedColors)
        binding.avatarView.updateAvatar()
    }
    
    open fun setPercent(percent : Float)
    {
        this.percent = percent
        
        // Cancelling first stops two animators from writing the bar width at the same time.
        currentAnimator?.cancel()
        // The animation always starts from zero. Example: 0.25 grows the bar from empty to a
        // quarter of its width.
        val valueAnimator = ValueAnimator.ofFloat(0.0f,percent)
        currentAnimator = valueAnimator
        
        valueAnimator.duration = animationDuration.toLong()
        valueAnimator.start()
        
        valueAnimator.addUpdateListener { updatedAnimation ->
    
            val progressValue = updatedAnimation.animatedValue as Float
            // Formats a fraction as a percent for the current locale, e.g. 0.25 → "25%".
            val displayText = NumberFormat.getPercentInstance().format(progressValue)
    
            if (text == null)
                binding.percentText.text = displayText
            
            
            
            val layoutParams = binding.barLayout.layoutParams as ConstraintLayout.LayoutParams
    
            // A fraction of the parent's width, so the input is expected as a value between 0 and
            // 1.
            layoutParams.matchConstraintPercentWidth = progressValue
            binding.barLayout.layoutParams = layoutParams
        }
    }
    
    fun setText(text : String)
    {
        this.text = text
        // Because text is now non-null, later animation frames leave this label in place.
        binding.percentText.text = this.text
    }
    
    private fun inflateLayout()
    {
        // Attaches the inflated layout directly to this FrameLayout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_percentage_bar, this, true)
    }
    
    open fun getPercent(): Float
    {
        return percent
    }
    
    fun setBarColor(i : Int)
    {
        binding.glowView.setGlowColor(i)
    }
}
