/*
 * Shows a full-screen progress popup over an anchor view. show hides primaryImage and spins
 * secondaryImage, while showContent stops the spin and reveals primaryImage instead. dismiss
 * clears the animation and closes the window. isShowing tracks show and dismiss, and the listener
 * hears onShow from show and onDismiss only from dismissAsync.
 */
package unnamed

import android.app.Activity
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.PopupWindow
import androidx.databinding.DataBindingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.earnix.android.drive_it.R
import java.util.concurrent.atomic.AtomicBoolean

class ProgressPopup(activity: Activity, private val anchorView: View?) {

    private val handler = Handler()
    private val binding: ContentBinding
    private val popupWindow: PopupWindow
    /**
     * This is atomic so that isShowing() can be read off the main thread.
     */
    private val isShowing = AtomicBoolean()
    private var listener: ProgressPopup.Listener? = null

    init {
        // The window is sized to the display's full pixel width and height.
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        binding = DataBindingUtil.inflate(activity.layoutInflater, R.layout.dialog_progress, null, false)
        popupWindow = PopupWindow(binding.root, width, height)
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog)

        createSpinAnimation()
    }

    private fun createSpinAnimation(): Animation {
        // Runs from 360 to 0 degrees around the view's centre, giving a counter-clockwise turn
        // every 1500 ms; the linear interpolator keeps the speed even, and the rotation repeats
        // until cleared.
        val spinAnimation = RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        spinAnimation.interpolator = LinearInterpolator()
        spinAnimation.repeatCount = Animation.INFINITE
        spinAnimation.duration = 1500
        return spinAnimation
    }

    fun dismiss() {
        binding.secondaryImage.clearAnimation()
        popupWindow.dismiss()
        isShowing.set(false)
    }

    fun show() {
        binding.secondaryImage.visibility = View.VISIBLE
        binding.primaryImage.visibility = View.INVISIBLE
        // The window only opens when the anchor exists and is shown, but the spin, flag and onShow
        // below still happen either way.
        if (anchorView != null) {
            if (anchorView.isShown) {
                popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)
            }
        }
        binding.secondaryImage.startAnimation(createSpinAnimation())
        isShowing.set(true)

        listener?.onShow()
    }

    /**
     * This leaves isShowing and the listener untouched.
     */
    fun showContent() {
        binding.secondaryImage.visibility = View.INVISIBLE
        binding.secondaryImage.clearAnimation()
        if (anchorView != null) {
            if (anchorView.isShown) {
                popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)
            }
        }
        binding.primaryImage.visibility = View.VISIBLE
    }

    // Dismisses on the main dispatcher and then notifies the listener.
    fun dismissAsync() {
        // GlobalScope ties this coroutine to no lifecycle; dismiss runs on the main thread before
        // onDismiss, which a direct dismiss() call never triggers.
        GlobalScope.launch(Dispatchers.Main) {
            dismiss()
            listener?.onDismiss()
        }
    }

    fun isShowing(): Boolean {
        return isShowing.get()
    }

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {

        fun onShow()

        fun onDismiss()

    }


}
