package unnamed

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Opens a full-screen fragment over the activity's content; Back returns to what was shown.
 */
object Navigation {

    @JvmStatic
    fun showFragment(activity: Activity?, fragment: Fragment) {
        val host = activity as? FragmentActivity ?: return
        if (host.isFinishing || host.supportFragmentManager.isStateSaved) {
            return
        }
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }
}
