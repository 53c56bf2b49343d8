package unnamed

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * An activity whose screens are fragments with their own action bar layout (the crash kit). It
 * sets the layout from getLayoutId, lets the showing screen see back presses first, and hands
 * activity and permission results to the screens through [delegate].
 */
abstract class ActionBarHost : BaseActivity() {

    /** A screen that wants back presses first; false from onBackPressed means it consumed it. */
    interface Listener {
        fun onBackPressed(): Boolean
    }

    /**
     * Passes results to the screens that are showing and tells them when the host goes to the
     * background and comes back.
     */
    inner class Delegate {
        private fun screens(): List<BaseFragment> =
            supportFragmentManager.fragments.filterIsInstance<BaseFragment>().filter { it.isAttachedAndReady }

        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            screens().forEach { it.handleActivityResult(requestCode, resultCode, data) }
        }

        fun handlePermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            screens().forEach { it.handlePermissionsResult(requestCode, permissions, grantResults) }
        }

        fun suspend() {
            screens().forEach { it.setVisibleToUser(false) }
        }

        fun resume() {
            screens().forEach { it.setVisibleToUser(true) }
        }
    }

    @JvmField
    val delegate = Delegate()

    private var listener: Listener? = null

    /** The content layout; 0 leaves the content to the subclass. */
    open fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutId()
        if (layoutId != 0) {
            setContentView(layoutId)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onBackPressed() {
        val current = listener
        if (current != null && !current.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    /** Shows [fragment] in [containerId] in place of what is there; back returns to it. */
    fun replaceFragmentIn(containerId: Int, fragment: Fragment, tag: String?) {
        if (supportFragmentManager.isStateSaved) return
        supportFragmentManager.beginTransaction()
            .replace(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    open fun handlePermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        delegate.handlePermissionsResult(requestCode, permissions, grantResults)
    }
}
