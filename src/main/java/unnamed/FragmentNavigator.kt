package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.earnix.android.drive_it.R

/**
 * Puts screens into the host activity's `container`. Static calls serve a host that keeps its own
 * stack (OBActivity); an attached instance shows screens by tag and forwards permission results
 * to the one on top.
 */
class FragmentNavigator {

    private var activity: FragmentActivity? = null

    fun attach(activity: FragmentActivity) {
        this.activity = activity
    }

    fun release() {
        activity = null
    }

    /**
     * Replaces the current screen with [fragment] and keeps the old one on the back stack.
     */
    fun showFragment(fragment: Fragment, tag: String) {
        val host = activity ?: return
        val manager = host.supportFragmentManager
        val transaction = manager.beginTransaction().replace(R.id.container, fragment, tag)
        if (manager.findFragmentById(R.id.container) != null) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    fun handlePermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val top = activity?.supportFragmentManager?.findFragmentById(R.id.container)
        if (top is BaseFragment && top.isAttachedAndReady) {
            top.handlePermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        /**
         * Adds [fragment] on top of the current screen; back returns to the one below.
         */
        @JvmStatic
        fun addFragment(activity: FragmentActivity, fragment: Fragment) {
            activity.supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(fragment.javaClass.simpleName)
                .commit()
        }

        /**
         * Replaces the current screen with [fragment], without a back stack entry.
         */
        @JvmStatic
        fun replaceFragment(activity: FragmentActivity, fragment: Fragment) {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
        }
    }
}
