package unnamed

import androidx.databinding.ViewDataBinding

/**
 * A binding activity that lets one fragment at a time see back presses first (the fragment
 * registers itself while resumed).
 */
abstract class BaseActionActivity<T : ViewDataBinding> : BindingActivity<T>() {

    interface Callback {
        /** True lets the activity handle back as usual; false means the fragment consumed it. */
        fun onBackPressed(): Boolean
    }

    private var activeFragment: Callback? = null

    fun setActiveFragment(callback: Callback?) {
        activeFragment = callback
    }

    override fun onBackPressed() {
        val callback = activeFragment
        if (callback != null && !callback.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
